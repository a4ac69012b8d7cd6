package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * A listener interface for receiving a completed purchase.
 */
interface PurchaseCompletedListener {

    /**
     * This method will be triggered when the purchase process has done with the purchase result.
     *
     * @param result The result of the purchase operation.
     * @param storeCode The store code.
     * @param iapPurchase The purchased item.
     */
    fun onPurchaseCompleted(storeCode: String, result: IapResult, iapPurchase: PurchasableReceipt?)
}
