/*
 * Implements IapModule as a store connector that supports nothing: every query and purchase
 * answers with IapResults.notSupportedResult(), null data and this connector's storeCode. Each
 * answer is sent from a lambda passed to UiThreadHelper.runOnUiThread. Query methods reply to the
 * listener passed in each call. A purchase instead replies to the single listener held from
 * setEventListener, so that must be called first or the result is lost. initialize and dispose do
 * nothing.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.app.Activity
import androidx.annotation.UiThread
import com.cynovio.android.util.UiThreadHelper
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.purchase.toastiap.codes.IapResults
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseResult

class ToastStoreConnector(storeCode: String) : IapModule {

    override val storeCode: String = storeCode

    /**
     * Fixed at false, because initialize never changes it.
     */
    override val isInitialized: Boolean = false

    /**
     * Only used for purchase results. It stays null until setEventListener runs.
     */
    private var listener: PurchaseResultsListener? = null

    @UiThread
    override fun initialize() {
    }

    @UiThread
    override fun dispose() {
    }

    override fun setEventListener(listener: PurchaseResultsListener) {
        this.listener = listener
    }

    override fun queryActivatedPurchases(
        activity: Activity?, configuration: PurchasableConfiguration, listener: PurchasesListener
    ) {
        // The activity and configuration are ignored. The listener always gets the not-supported
        // result with no purchases.
        UiThreadHelper.runOnUiThread { notifyActivatedPurchases(listener, this) }
    }

    override fun purchase(activity: Activity, params: PurchaseParams) {
        // The not-supported code is paired with a null second field, because no purchase took
        // place.
        val notSupportedResult = PurchaseResult(IapResults.notSupportedResult(), null)
        val purchaseResults: MutableList<PurchaseResult> = ArrayList()

        // The list always holds exactly this one result, whatever the params were.
        purchaseResults += notSupportedResult
        UiThreadHelper.runOnUiThread { dispatchPurchaseResults(this, purchaseResults) }
    }

    override fun queryProductDetails(
        activity: Activity?, listener: ProductDetailsListener
    ) {
        UiThreadHelper.runOnUiThread { notifyProductList(listener, this) }
    }

    override fun restorePurchases(
        activity: Activity?, configuration: PurchasableConfiguration, listener: PurchasesListener
    ) {
        UiThreadHelper.runOnUiThread { notifyPurchaseInfo(listener, this) }
    }

    override fun querySubscriptions(
        activity: Activity?, includeExpiredSubscriptions: Boolean, listener: SubscriptionStatusListener
    ) {
        UiThreadHelper.runOnUiThread { notifyPurchaseHistory(listener, this) }
    }

    companion object {
        /**
         * Both detail arguments are null, so a listener must handle null lists along with this
         * result code.
         */
        private fun notifyProductList(listener: ProductDetailsListener, connector: ToastStoreConnector) {
            listener.onProductDetailsReceived(
                connector.storeCode, IapResults.notSupportedResult(), null, null
            )
        }

        private fun notifyActivatedPurchases(listener: PurchasesListener, connector: ToastStoreConnector) {
            listener.onPurchasesReceived(connector.storeCode, IapResults.notSupportedResult(), null)
        }

        /**
         * Restores give the same not-supported reply as queryActivatedPurchases.
         */
        private fun notifyPurchaseInfo(listener: PurchasesListener, connector: ToastStoreConnector) {
            listener.onPurchasesReceived(connector.storeCode, IapResults.notSupportedResult(), null)
        }

        private fun notifyPurchaseHistory(listener: SubscriptionStatusListener, connector: ToastStoreConnector) {
            listener.onSubscriptionsReceived(connector.storeCode, IapResults.notSupportedResult(), null)
        }

        private fun dispatchPurchaseResults(
            connector: ToastStoreConnector,
            purchaseResults: List<PurchaseResult>
        ) {
            // If no event listener was set, the result list is dropped without an error.
            if (connector.listener != null) {
                connector.listener!!.onPurchaseResultsReceived(connector.storeCode, purchaseResults)
            }
        }
    }
}
