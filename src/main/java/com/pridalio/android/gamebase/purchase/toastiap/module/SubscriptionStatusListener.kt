package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus

/**
 * A listener interface for receiving subscription status.
 */
interface SubscriptionStatusListener {

    /**
     * This method will be triggered when the subscription status queried.
     *
     * @param storeCode The store code.
     * @param result The result of the query operation.
     * @param subscriptionsStatus The list of subscription status.
     */
    fun onSubscriptionsReceived(storeCode: String, result: IapResult, subscriptionsStatus: List<PurchasableSubscriptionStatus>?)
}
