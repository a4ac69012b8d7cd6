/*
 * Adapts a store-specific in-app purchase service from the CynoVio SDK to the IapModule interface,
 * converting SDK results into Purchasable objects and passing them to callers' listeners together
 * with storeCode. initialize() builds the SDK service, wraps it, starts setup and keeps it;
 * dispose() releases it; every query reaches it through validService, which throws while no
 * service is held. Purchase outcomes do not return from purchase() but arrive in
 * purchasesUpdatedListener, which is registered at initialization and forwards to the listener
 * given to setEventListener. For the "ONESTORE" store, result code 302 leads to an install request
 * through OneStoreInstaller, both for purchase batches and for product and restore queries.
 * initialize() and dispose() must run on the UI thread, and initialize() may not run twice without
 * dispose() in between.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context

import androidx.annotation.UiThread
import androidx.annotation.VisibleForTesting

import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.cynovio.android.iap.IapConfiguration
import com.cynovio.android.iap.IapLog
import com.cynovio.android.iap.IapPurchaseFlowParams
import com.cynovio.android.iap.IapQueryPurchasesParams
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapService
import com.cynovio.android.iap.IapServices
import com.cynovio.android.util.UiThreadHelper
import com.cynovio.android.util.Validate
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.codes.IapResults
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResult
import com.pridalio.android.gamebase.purchase.toastiap.result.OneStoreInstaller
import com.pridalio.android.gamebase.purchase.toastiap.result.ResultListener
import com.pridalio.android.gamebase.purchase.toastiap.result.ToastIapResult

/**
 * Implements the IAP module.
 */
internal class GbIapModuleImpl(
    context: Context,
    val appKey: String,
    override val storeCode: String,
    val serviceZone: String
) : IapModule {
    /**
     * Set only by initialize() and dispose(), and read through the synchronized isInitialized, so
     * all three share the instance lock with validService. The flag does not depend on the setup
     * outcome, which is only logged.
     */
    private var initialized: Boolean = false

    /**
     * Only the application context is kept, so the module does not hold the Context passed to the
     * constructor.
     */
    @SuppressLint("StaticFieldLeak")
    private val appContext: Context = context.applicationContext

    /**
     * Non-null exactly between a successful initialize() and the next dispose(); validService is
     * the only reader used by the query methods.
     */
    private var service: IapServiceWrapper? = null

    /**
     * Cleared by dispose(), so purchase results arriving after it are dropped until
     * setEventListener is called again.
     */
    private var purchaseResultsListener: PurchaseResultsListener? = null

    /**
     * Written only by purchase() and read only in purchasesUpdatedListener, so install prompts for
     * purchase batches use the activity of the most recent purchase() call.
     */
    private var currentActivity: Activity? = null

    /**
     * Handed to the SDK in initialize(); it receives a batch of results per update and produces
     * one PurchaseResult per entry, in the same order.
     */
    private val purchasesUpdatedListener = IapService.PurchasesUpdatedListener { iapResults ->
        val purchaseResultList = mutableListOf<PurchaseResult>()

        var isInstallRequired = false

        iapResults.forEach { iapResult ->
            val iapPurchase =
                when {
                    // A failed result keeps a null purchase, so its PurchaseResult carries a null
                    // receipt; a successful one whose conversion returns null also ends with a
                    // null receipt.
                    iapResult.isSuccess -> iapResult.purchase
                    else -> null
                }

            val receipt = iapPurchase?.toPurchasableReceipt()
            purchaseResultList.add(PurchaseResult(iapResult, receipt))

            // 302: the store app has to be installed or updated.
            if (iapResult.code == 302) {
                isInstallRequired = true
            }
        }

        // Any single 302 in the batch sets the flag, so at most one install request is made per
        // batch, and only for the "ONESTORE" store code.
        if ("ONESTORE" == storeCode && isInstallRequired) {
            val activity = currentActivity

            // No prompt is shown if purchase() was never called or its activity is finishing; the
            // results are still forwarded below.
            if (activity != null && !activity.isFinishing) {
                OneStoreInstaller.requestInstall(activity, object : ResultListener {
                    override fun onResult(result: ToastIapResult) {
                        IapLog.i(TAG, "Install Result : " + result.message)
                    }
                })
            }
        }

        // With no listener set, the batch is built and then discarded.
        purchaseResultsListener?.let {
            it.onPurchaseResultsReceived(storeCode, purchaseResultList)
        }
    }

    /**
     * Throws GbIapServiceNotInitException before initialize() and after dispose(). Each public
     * query calls this after its own argument checks, so argument errors go to the listener
     * instead of throwing.
     */
    @get:VisibleForTesting
    @get:Synchronized
    @get:Throws(GbIapServiceNotInitException::class)
    val validService: IapServiceWrapper
        get() {
            // This check and the read on the return line run under the same lock that initialize()
            // and dispose() use, so the service cannot be cleared in between.
            if (service == null) {
                throw GbIapServiceNotInitException(
                    "The IapService is not valid. You must activate the service by calling GbIapModule.initialize()."
                )
            }

            // The user id is re-read from CynoVioSdk on every access, so a login change after
            // initialize() applies to the next call.
            service?.userId = CynoVioSdk.getUserId()

            return service!!
        }

    @get:Synchronized
    override val isInitialized: Boolean
        get() = initialized

    @UiThread
    @Synchronized
    override fun dispose() {
        IapLog.i(TAG, "Dispose the In-app purchase service. (${storeCode}).")

        // Throws when called off the UI thread, before any state is changed.
        Validate.runningOnUiThread("GbIapModule#dispose() method should be called from the UI thread")

        // Clear the purchase result listener.
        purchaseResultsListener = null

        // Release the IAP service.
        service?.let { service ->
            service.dispose()
        }

        // The let parameter above shadows the property, so this. is needed here to clear the field
        // itself.
        if (this.service != null) {
            this.service = null
        }
        initialized = false
    }

    @UiThread
    @Synchronized
    override fun initialize() {
        IapLog.i(TAG, "Initialize the TOAST In-app purchase service (${storeCode}).")

        // Runs before the duplicate check, so a call from a background thread fails on the thread
        // rule first.
        Validate.runningOnUiThread("ToastIapModule#initialize() method should be called from the UI thread")

        // Create IAP service.
        if (this.service != null) {
            // Calling initialize() a second time without dispose() in between throws here.
            throw IllegalStateException("_service is already created.")
        }

        // Builds the SDK configuration; the zone string is mapped by toServiceZone, and
        // purchasesUpdatedListener becomes the receiver of all purchase updates.
        val configuration = IapConfiguration.newBuilder(appContext)
            .setAppKey(appKey)
            .setStoreCode(storeCode)
            .setServiceZone(toServiceZone(serviceZone))
            .setPurchasesUpdatedListener(purchasesUpdatedListener)
            .build()
        val iapService = IapServices.newService(configuration)

        val service = IapServiceWrapper(iapService)

        service.userId = CynoVioSdk.getUserId()

        // The setup callback only logs; failures are not stored and do not prevent the service
        // from being kept below.
        service.setup { iapResult ->
            if (iapResult.isSuccess) {
                IapLog.d(TAG, "In-app purchase service setup process successful (${storeCode}).")
            } else {
                IapLog.e(TAG, "Failed to setup in-app purchase service (${storeCode}): ${iapResult.toJsonPrettyString()}")
            }
        }

        // The service is stored only after setup has been started, so a throw earlier in this
        // method leaves the module uninitialized.
        this.service = service

        initialized = true
    }

    /**
     * Matching is case-sensitive and every unknown value falls back to REAL; for example "ALPHA"
     * or "" both give ServiceZone.REAL.
     */
    private fun toServiceZone(serviceZone: String) = when (serviceZone) {
        "alpha" -> ServiceZone.ALPHA
        "beta" -> ServiceZone.BETA
        "real" -> ServiceZone.REAL
        else -> ServiceZone.REAL
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryProductDetails(activity: Activity?, productDetailsListener: ProductDetailsListener) {
        // Reports a missing activity as an error result through the listener and returns, so
        // validService is not touched for that case.
        if (isActivityMissing(activity)) {
            val result = IapResults.errorResult("Activity cannot be null.")
            productDetailsListener.onProductDetailsReceived(storeCode, result, null, null)
            return
        }

        // Throws GbIapServiceNotInitException synchronously if the module is not initialized;
        // otherwise the result arrives in the callback.
        validService.queryProductDetails(activity) { iapResult, iapProductDetailsList, iapInvalidProductList ->

            var productDetailsList: MutableList<PurchasableItem>? = null
            var invalidProductList: MutableList<PurchasableItem>? = null

            // On failure both lists stay null; on success an SDK list that is null stays null, and
            // items whose conversion returns null are left out.
            if (iapResult.isSuccess) {
                if (iapProductDetailsList != null) {
                    productDetailsList = mutableListOf()
                    iapProductDetailsList.forEach { iapProductDetails ->
                        val product = iapProductDetails.toPurchasableItem()
                        if (product != null) {
                            productDetailsList.add(product)
                        }
                    }
                }

                if (iapInvalidProductList != null) {
                    invalidProductList = mutableListOf()
                    iapInvalidProductList.forEach { iapProduct ->
                        val product = iapProduct.toPurchasableItem()
                        if (product != null) {
                            invalidProductList.add(product)
                        }
                    }
                }
            }

            // The listener is called first, then a 302 result may trigger an install request for
            // "ONESTORE" stores.
            productDetailsListener.onProductDetailsReceived(storeCode, iapResult, productDetailsList, invalidProductList)
            handleInstallRequired(activity, iapResult)
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun restorePurchases(
        activity: Activity?,
        purchasableConfiguration: PurchasableConfiguration,
        purchasesListener: PurchasesListener
    ) {
        if (isActivityMissing(activity)) {
            val result = IapResults.errorResult("Activity cannot be null.")
            purchasesListener.onPurchasesReceived(storeCode, result, null)
            return
        }

        // Fetched before the query parameters are built, so an uninitialized module throws before
        // any SDK object is created.
        val validService = validService

        // The isAllStores() setting decides whether purchases from all stores are queried.
        val iapQueryPurchasesParams = IapQueryPurchasesParams
            .newBuilder()
            .setQueryAllStores(purchasableConfiguration.isAllStores())
            .build()

        validService.restorePurchases(activity, iapQueryPurchasesParams) { iapResult, iapPurchaseList ->
            var purchaseList: ArrayList<PurchasableReceipt>? = null
            // A failed query or a null SDK list gives the listener a null list rather than an
            // empty one.
            if (iapResult.isSuccess && iapPurchaseList != null) {
                purchaseList = ArrayList()
                for (iapPurchase in iapPurchaseList) {
                    val receipt = iapPurchase.toPurchasableReceipt()
                    if (receipt != null) {
                        purchaseList.add(receipt)
                    }
                }
            }
            purchasesListener.onPurchasesReceived(storeCode, iapResult, purchaseList)

            handleInstallRequired(activity, iapResult)
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun queryActivatedPurchases(
        activity: Activity?,
        purchasableConfiguration: PurchasableConfiguration,
        purchasesListener: PurchasesListener
    ) {
        // For non-"GG" stores only an all-stores query with an activity is accepted; "GG" stores
        // skip both checks, including the activity check.
        if (!"GG".equals(storeCode, true)) {
            if (!purchasableConfiguration.isAllStores()) {
                // Rejections in this method are posted with UiThreadHelper.runOnUiThread, while
                // restorePurchases calls its listener directly on the calling thread.
                UiThreadHelper.runOnUiThread {
                    purchasesListener.onPurchasesReceived(storeCode, IapResults.notSupportedResultWithMessage("Subscription products are currently supported by Google Play Store only."), null)
                }
                return
            }

            if (activity == null) {
                val result = IapResults.errorResult("Activity cannot be null.")
                UiThreadHelper.runOnUiThread {
                    purchasesListener.onPurchasesReceived(storeCode, result, null)
                }
                return
            }
        }

        val iapQueryPurchasesParams = IapQueryPurchasesParams
            .newBuilder()
            .setQueryAllStores(purchasableConfiguration.isAllStores())
            .build()

        // Unlike restorePurchases and queryProductDetails, no install request follows this
        // callback.
        validService.queryActivatedPurchases(activity, iapQueryPurchasesParams) { iapResult, iapPurchaseList ->
            var purchaseList: ArrayList<PurchasableReceipt>? = null
            if (iapResult.isSuccess && iapPurchaseList != null) {
                purchaseList = ArrayList()
                for (iapPurchase in iapPurchaseList) {
                    val receipt = iapPurchase.toPurchasableReceipt()
                    if (receipt != null) {
                        purchaseList.add(receipt)
                    }
                }
            }
            purchasesListener.onPurchasesReceived(storeCode, iapResult, purchaseList)
        }
    }

    /**
     * Replaces any earlier listener; only one is kept, and dispose() clears it.
     */
    override fun setEventListener(purchaseResultsListener: PurchaseResultsListener) {
        this.purchaseResultsListener = purchaseResultsListener
    }

    @Throws(GbIapServiceNotInitException::class)
    override fun querySubscriptions(activity: Activity?, includeExpired: Boolean, subscriptionStatusListener: SubscriptionStatusListener) {
        // Any store code other than "GG" (ignoring case) gets a not-supported result posted to the
        // UI thread, without needing an initialized service.
        if (!"GG".equals(storeCode, true)) {
            UiThreadHelper.runOnUiThread {
                subscriptionStatusListener.onSubscriptionsReceived(storeCode, IapResults.notSupportedResultWithMessage("Subscription products are currently supported by Google Play Store only."), null)
            }
            return
        }

        // The activity is passed on without a null check.
        validService.querySubscriptions(activity, includeExpired) { iapResult, iapSubscriptionStatusList ->

            var subscriptionStatusList: MutableList<PurchasableSubscriptionStatus>? = null

            // As in the other queries, a failed result or a null SDK list leaves the status list
            // null, and entries whose conversion returns null are dropped.
            if (iapResult.isSuccess) {
                if (iapSubscriptionStatusList != null) {
                    subscriptionStatusList = mutableListOf()
                    iapSubscriptionStatusList.forEach { iapSubscriptionStatus ->
                        val subscriptionStatus = iapSubscriptionStatus.toPurchasableSubscriptionStatus()
                        if (subscriptionStatus != null) {
                            subscriptionStatusList.add(subscriptionStatus)
                        }
                    }
                }
            }

            subscriptionStatusListener.onSubscriptionsReceived(storeCode, iapResult, subscriptionStatusList)
        }
    }

    /**
     * Returns nothing; the outcome is delivered later as a batch to purchasesUpdatedListener and
     * from there to the listener set by setEventListener.
     */
    @Throws(GbIapServiceNotInitException::class)
    override fun purchase(activity: Activity, params: PurchaseParams) {
        // Keep the current activity.  It is used to install a new one store framework, if needed.
        currentActivity = activity

        // Build purchase flow parameters.
        val flowParamsBuilder = IapPurchaseFlowParams.newBuilder()
            .setProductId(params.productId)
            .putExtra("gamebasePayload", params.gamebasePayload)
            .setDeveloperPayload(params.developerPayload)

        // Purchase a product.
        // The activity saved above stays referenced until the next purchase() call.
        validService.purchase(activity, flowParamsBuilder.build())
    }

    /**
     * Used by queryProductDetails and restorePurchases after their listeners have been called; it
     * does nothing for other store codes or when the activity is null.
     */
    private fun handleInstallRequired(activity: Activity?, iapResult: IapResult) {
        if ("ONESTORE" == storeCode) {
            // 302: the store app has to be installed or updated.
            if (iapResult.code == 302 && activity != null) {
                OneStoreInstaller.requestInstall(activity, object : ResultListener {
                    override fun onResult(result: ToastIapResult) {
                        IapLog.i(TAG, "Install Result : " + result.message)
                    }
                })
            }
        }
    }

    /**
     * True only when the activity is null and the store is not "GG"; for example storeCode "gg"
     * with a null activity returns false and the query goes on.
     */
    private fun isActivityMissing(activity: Activity?): Boolean {
        return activity == null && !"GG".equals(storeCode, ignoreCase = true)
    }

    companion object {
        private const val TAG = "GbIapModuleImpl"
    }
}
