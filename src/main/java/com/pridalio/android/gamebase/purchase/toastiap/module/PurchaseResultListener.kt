package com.pridalio.android.gamebase.purchase.toastiap.module

import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResult

/**
 * A listener interface for receiving a [PurchaseResult].
 */
interface PurchaseResultListener {

    /**
     * This method will be triggered when the purchase process has done with the purchase result.
     *
     * @param purchaseResult The object of the purchase result.
     * @param storeCode The store code.
     */
    fun onPurchaseResultReceived(storeCode: String, purchaseResult: PurchaseResult)
}
