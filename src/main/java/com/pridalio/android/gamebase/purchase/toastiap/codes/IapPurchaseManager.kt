/*
 * Routes in-app purchase calls to per-store modules held in a module registry, and funnels every
 * module's purchase results back through one shared callback. initialize must run before any
 * request: it disposes the previous registry's modules, may force a sandbox billing URL, builds a
 * new registry and initializes each module on the UI thread while the caller blocks.
 * requestPurchase allows one purchase at a time and records its store code, product id and
 * completion listener as pending state. When results arrive, the one matching the pending purchase
 * goes to that listener and clears the pending state, and the rest go to the purchase update
 * listener.
 */
package com.pridalio.android.gamebase.purchase.toastiap.codes

import android.app.Activity

import androidx.annotation.VisibleForTesting

import com.cynovio.android.iap.mobill.MobillConfig
import com.cynovio.android.util.UiThreadHelper
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.module.IapModule
import com.pridalio.android.gamebase.purchase.toastiap.module.ModuleRegistry
import com.pridalio.android.gamebase.purchase.toastiap.module.ProductDetailsListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseCompletedListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseResultListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseResultsListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchasesListener
import com.pridalio.android.gamebase.purchase.toastiap.module.SubscriptionStatusListener
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResult
import com.pridalio.android.gamebase.util.ZoneTypeUtil

import java.net.MalformedURLException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

/**
 * This manager is responsible for interacting with the in-app purchase
 * modules through a common interface.
 *
 */
object IapPurchaseManager {
    /**
     * This listener is given as callback to all in-app purchase modules.
     */
    val resultCallback: PurchaseResultsListener = PurchaseResultsListener { storeCode, purchaseResultList ->
            dispatchPurchaseResults(storeCode, purchaseResultList)
        }
    /**
     * Set by requestPurchase's compareAndSet and cleared when the pending purchase completes or
     * its start throws; while it is set, further purchase requests are rejected.
     */
    private val purchaseInProgress = AtomicBoolean()
    private val lock = Any()
    /**
     * Receives every result that does not complete the pending purchase.
     */
    private var purchaseUpdateListener: PurchaseResultListener? = null
    private var purchaseListener: PurchaseCompletedListener? = null

    private var pendingStoreCode: String? = null
    private var pendingProductId: String? = null

    private var iapService: ModuleRegistry? = null
    private var initialized = false

    @VisibleForTesting
    @JvmStatic
    fun resetForTesting() {
    }

    // The pending purchase completes with the first failure, otherwise with the result
    // for its product; all other results go to the purchase update listener.
    private fun dispatchPurchaseResults(storeCode: String, purchaseResultList: List<PurchaseResult>) {
        // Copied so the matched entry can be removed without changing the caller's list. Example:
        // results [success for A, failure for B] with pending product A give index 1, so B
        // completes the purchase and A goes to the update listener.
        val filtered = ArrayList(purchaseResultList)
        var index = -1
        // Case-insensitive; while nothing is pending the code is null and never matches, so every
        // result goes to the update listener.
        if (storeCode.equals(pendingStoreCode, true)) {
            index = indexOfFailure(purchaseResultList)
            val productId = pendingProductId
            // A failure takes precedence over a product match. Without a pending product id, only a
            // failure can complete the purchase.
            if (index == -1 && productId != null) {
                index = indexOfProduct(purchaseResultList, productId)
            }
        }
        if (index != -1) {
            val result = purchaseResultList[index]
            // Clearing the flag together with the pending state lets the next requestPurchase
            // start.
            synchronized(lock) {
                if (purchaseListener != null) {
                    purchaseListener!!.onPurchaseCompleted(storeCode, result, result.purchase)
                    pendingProductId = null
                    pendingStoreCode = null
                    purchaseListener = null
                    purchaseInProgress.set(false)
                }
            }
            // The matched result is removed whether or not a completion listener was registered.
            filtered.removeAt(index)
        }
        // Skipped when the matched result was the only one, for example a one-element list that
        // completed the purchase.
        if (filtered.isNotEmpty()) {
            notifyPurchaseResults(storeCode, filtered)
        }
    }

    @Synchronized
    fun isInitialized(): Boolean {
        return initialized
    }

    @Synchronized
    fun setPurchaseUpdateListener(listener: PurchaseResultListener?) {
        purchaseUpdateListener = listener
    }

    @Throws(GbIapServiceNotInitException::class)
    fun requestProductDetails(activity: Activity?, storeCode: String, listener: ProductDetailsListener) {
        getStoreService(storeCode).queryProductDetails(activity, listener)
    }

    @Throws(GbIapInProgressException::class, GbIapServiceNotInitException::class)
    fun requestPurchase(activity: Activity, storeCode: String, params: PurchaseParams, listener: PurchaseCompletedListener) {
        // compareAndSet makes the check and the set one atomic step, so two concurrent callers
        // cannot both start a purchase.
        if (!purchaseInProgress.compareAndSet(false, true)) {
            throw GbIapInProgressException("User already processing the purchase order.")
        }
        // Recorded before the store call so that results delivered during or after it can be
        // matched to this purchase.
        synchronized(lock) {
            purchaseListener = listener
            pendingStoreCode = storeCode
            pendingProductId = params.productId
        }
        try {
            getStoreService(storeCode).purchase(activity, params)
        } catch (e: Exception) {
            // A purchase that never started leaves nothing pending.
            purchaseInProgress.set(false)
            throw e
        }
    }

    @Throws(GbIapServiceNotInitException::class)
    fun requestActivatedPurchases(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: PurchasesListener) {
        getStoreService(storeCode).queryActivatedPurchases(activity, configuration, listener)
    }

    @JvmOverloads
    @Throws(GbIapServiceNotInitException::class)
    fun requestSubscriptionsStatus(
        activity: Activity?,
        storeCode: String,
        includeExpiredSubscriptions: Boolean = false,
        listener: SubscriptionStatusListener
    ) {
        getStoreService(storeCode).querySubscriptions(activity, includeExpiredSubscriptions, listener)
    }

    @Throws(GbIapServiceNotInitException::class)
    fun restorePurchases(activity: Activity?, storeCode: String, configuration: PurchasableConfiguration, listener: PurchasesListener) {
        getStoreService(storeCode).restorePurchases(activity, configuration, listener)
    }

    @Synchronized
    private fun getStoreService(storeCode: String): IapModule {
        // checkNotNull throws IllegalStateException with this message while initialize has not
        // run.
        checkNotNull(iapService) { ("The in-app purchase service is not valid."
            + " You must activate the service by calling IapDelegate.initialize().") }
        return iapService!!.getModule(storeCode)
    }

    @Synchronized
    private fun notifyPurchaseResults(storeCode: String, purchaseResults: List<PurchaseResult>) {
        // Runs under the object monitor, so setPurchaseUpdateListener blocks until the whole list
        // has been delivered.
        if (purchaseUpdateListener != null) {
            for (i in purchaseResults.indices) {
                if (purchaseUpdateListener != null) {
                    purchaseUpdateListener!!.onPurchaseResultReceived(storeCode, purchaseResults[i])
                }
            }
        }
    }

    @Synchronized
    @Throws(InterruptedException::class)
    fun initialize(configuration: GamebaseToastIapConfiguration) {
        // On re-initialization, the old registry's modules are disposed on the UI thread before
        // the new registry replaces it.
        if (iapService != null) {
            try {
                disposeOnUiThread(iapService!!)
            } catch (e: InterruptedException) {
                // An interrupt while waiting for disposal is only printed, and initialization
                // continues.
                e.printStackTrace()
            }
        }
        val sandboxUrl = getSandboxUrl(configuration)
        try {
            // A null URL is passed when sandbox is not allowed; a malformed URL is ignored and
            // initialization continues.
            MobillConfig.setForcedUrl(sandboxUrl)
        } catch (ignored: MalformedURLException) {
            // does nothing
        }

        iapService = ModuleRegistry.create(configuration)
        initializeOnUiThread(iapService!!)
        // Reached only after every module has been initialized; if an exception escapes first, the
        // flag keeps its previous value.
        initialized = true
    }

    fun getSandboxUrl(configuration: GamebaseToastIapConfiguration): String? {
        // Both conditions are required: the zone type must allow sandbox and the configuration
        // must request launching it; otherwise null.
        return if (ZoneTypeUtil.allowsSandbox(configuration.zoneType) && configuration.isLaunchingSandbox) {
            MobillConfig.getSandboxUrl(configuration.activity)
        } else {
            null
        }
    }

    @Throws(InterruptedException::class)
    private fun initializeOnUiThread(container: ModuleRegistry) {
        runOnUiThreadBlocking { initializeContainer(container) }
    }

    private fun initializeContainer(container: ModuleRegistry) {
        for (module in container.getModules()) {
            // Each module gets the shared callback before its initialize is called.
            module.setEventListener(resultCallback)
            module.initialize()
        }
    }

    @Throws(InterruptedException::class)
    private fun disposeOnUiThread(container: ModuleRegistry) {
        runOnUiThreadBlocking { disposeContainer(container) }
    }

    private fun disposeContainer(container: ModuleRegistry) {
        for (module in container.getModules()) {
            module.dispose()
        }
    }

    private fun indexOfProduct(purchaseResults: List<PurchaseResult>, productId: String): Int {
        // Returns the first successful result whose purchase is non-null and whose marketItemId
        // equals productId ignoring case, or -1.
        return purchaseResults.indexOfFirst { result ->
            if (result.isSuccess) {
                val receipt = result.purchase
                if (receipt != null && receipt.marketItemId.equals(productId, true)) {
                    return@indexOfFirst true
                }
            }
            return@indexOfFirst false
        }
    }

    private fun indexOfFailure(purchaseResults: List<PurchaseResult>): Int {
        // Returns the first failed result's index, or -1 when none failed.
        return purchaseResults.indexOfFirst { result ->
            result.isFailure
        }
    }

    @Throws(InterruptedException::class)
    private fun runOnUiThreadBlocking(runnable: Runnable) {
        // Runs directly on the UI thread; posting there and waiting would block the very thread
        // that must run the runnable.
        if (UiThreadHelper.isOnUiThread()) {
            runnable.run()
        } else {
            // A fresh lock and condition per call; done is only written and read while holding
            // this lock.
            val lock = ReentrantLock()
            val condition = lock.newCondition()
            var done = false
            // The runnable runs while holding the lock, so the waiter cannot observe done until
            // the work has finished and the signal has been sent.
            UiThreadHelper.runOnUiThread {
                lock.withLock {
                    runnable.run()
                    done = true
                    condition.signal()
                }
            }
            // Wait until the runnable has finished on the UI thread.
            lock.withLock {
                // The loop covers spurious wakeups and the case where the runnable finished before
                // waiting began, when done is already true.
                while (!done) {
                    // await releases the lock while waiting and passes an InterruptedException to
                    // the caller.
                    condition.await()
                }
            }
        }
    }
}
