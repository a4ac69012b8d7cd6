package com.pridalio.android.gamebase.purchase.toastiap.module

import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResult

/**
 * A listener interface for receiving a list of [PurchaseResult].
 */
fun interface PurchaseResultsListener {

    /**
     * This method will be triggered when the purchase process has done with the purchase result.
     *
     * @param storeCode The store code.
     * @param purchaseResultList The purchase result list.
     */
    fun onPurchaseResultsReceived(storeCode: String, purchaseResultList: List<PurchaseResult>)
}
