/*
 * Adapts an IapService to Kotlin function types. Each method hands the service a listener that
 * passes its arguments unchanged to the caller's lambda. The user id lives in a property that
 * keeps the last value set and also pushes it to the service.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import com.cynovio.android.iap.IapProduct
import com.cynovio.android.iap.IapProductDetails
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapPurchaseFlowParams
import com.cynovio.android.iap.IapQueryPurchasesParams
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.IapSubscriptionStatus

/**
 * Kotlin face of an [IapService]: callbacks are function types, and the user id is a property.
 * The services take no activity for queries, so the activity arguments are not forwarded.
 */
internal class IapServiceWrapper(private val service: IapService) {

    /**
     * The user the service handles purchases for; setting it forwards it to the service.
     */
    var userId: String? = null
        set(value) {
            // The local copy is stored first, so the getter returns the last value set without
            // asking the service.
            field = value
            service.setUserId(value)
        }

    fun setup(listener: (IapResult) -> Unit) {
        // The setup result reaches the listener as is; success or failure is read from the
        // IapResult.
        service.startSetup { result -> listener(result) }
    }

    fun dispose() {
        service.dispose()
    }

    fun queryProductDetails(
        activity: Activity?,
        callback: (IapResult, List<IapProductDetails>?, List<IapProduct>?) -> Unit
    ) {
        service.queryProductDetails { result, productDetailsList, invalidProducts ->
            callback(result, productDetailsList, invalidProducts)
        }
    }

    fun restorePurchases(
        activity: Activity?,
        params: IapQueryPurchasesParams,
        callback: (IapResult, List<IapPurchase>?) -> Unit
    ) {
        // params is passed through unchanged, and the wrapper adds no filtering of its own; the
        // same holds for queryActivatedPurchases.
        service.restorePurchases(params) { result, purchases -> callback(result, purchases) }
    }

    fun queryActivatedPurchases(
        activity: Activity?,
        params: IapQueryPurchasesParams,
        callback: (IapResult, List<IapPurchase>?) -> Unit
    ) {
        service.queryActivatedPurchases(params) { result, purchases -> callback(result, purchases) }
    }

    fun querySubscriptions(
        activity: Activity?,
        includeExpiredSubscriptions: Boolean,
        callback: (IapResult, List<IapSubscriptionStatus>?) -> Unit
    ) {
        // includeExpiredSubscriptions is handed to querySubscriptionsStatus, and a null statuses
        // list is forwarded as received.
        service.querySubscriptionsStatus(includeExpiredSubscriptions) { result, statuses ->
            callback(result, statuses)
        }
    }

    fun purchase(activity: Activity, params: IapPurchaseFlowParams) {
        // Unlike the queries, this needs a non-null activity and takes no callback, so the
        // purchase outcome is not returned through this wrapper.
        service.launchPurchaseFlow(activity, params)
    }
}
