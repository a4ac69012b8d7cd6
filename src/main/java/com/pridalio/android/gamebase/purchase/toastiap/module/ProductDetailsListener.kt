package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

/**
 * A listener interface for receiving product details.
 */
interface ProductDetailsListener {

    /**
     * This method will be triggered when the product details have been queried.
     *
     * @param storeCode The store code.
     * @param result The result of the query operation.
     * @param productDetailsList The list of product details.
     * @param invalidProductList The list of invalid product details.
     */
    fun onProductDetailsReceived(
        storeCode: String,
        result: IapResult,
        productDetailsList: List<PurchasableItem>?,
        invalidProductList: List<PurchasableItem>?
    )
}
