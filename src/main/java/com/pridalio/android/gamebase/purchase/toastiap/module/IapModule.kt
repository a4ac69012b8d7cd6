/*
 * Declares what one store's IAP module offers. It has an initialize and dispose lifecycle marked
 * for the UI thread, and a purchase call. It also has queries for product details, restorable or
 * activated purchases and subscriptions, and each query reports back through the listener it is
 * given.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import androidx.annotation.UiThread
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseParams

interface IapModule {

    val isInitialized: Boolean

    @UiThread
    fun initialize()

    @UiThread
    fun dispose()

    fun setEventListener(listener: PurchaseResultsListener)

    /**
     * Unlike the query methods below, purchase takes no listener of its own and requires a
     * non-null Activity; the queries accept a null one.
     */
    @Throws(GbIapServiceNotInitException::class)
    fun purchase(activity: Activity, purchaseParams: PurchaseParams)

    @Throws(GbIapServiceNotInitException::class)
    fun restorePurchases(
        activity: Activity?, purchasableParameter: PurchasableConfiguration,
        purchasesListener: PurchasesListener
    )

    @Throws(GbIapServiceNotInitException::class)
    fun queryProductDetails(activity: Activity?, productDetailsListener: ProductDetailsListener)

    @Throws(GbIapServiceNotInitException::class)
    fun queryActivatedPurchases(
        activity: Activity?,
        purchasableParameter: PurchasableConfiguration,
        purchasesListener: PurchasesListener
    )

    @Throws(GbIapServiceNotInitException::class)
    fun querySubscriptions(
        activity: Activity?, includeExpiredItem: Boolean,
        subscriptionStatusListener: SubscriptionStatusListener
    )

    val storeCode: String
}
