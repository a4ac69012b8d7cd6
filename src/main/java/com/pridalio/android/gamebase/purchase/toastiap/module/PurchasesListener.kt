package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * A listener interface for receiving a list of purchases.
 */
interface PurchasesListener {

    /**
     * This method will be triggered when the purchases have been queried.
     *
     * @param storeCode The store code.
     * @param result The result of the query operation.
     * @param purchasesList The list of purchases.
     */
    fun onPurchasesReceived(storeCode: String, result: IapResult, purchasesList: List<PurchasableReceipt>?)
}
