/*
 * Exposes the Gamebase purchase calls as static methods that follow one pattern. prepare checks
 * the provider, initializes the IAP modules and returns the store code. The call then goes to
 * IapPurchaseManager with a listener that turns its IapResult into a Gamebase value or a
 * GamebaseException. Exceptions thrown while starting a request are mapped by type in
 * toGamebaseException, while failed store results go through IapConverter. Purchases by product id
 * or item sequence first look up the store product through the provider, then share startPurchase.
 */
package com.pridalio.android.gamebase.purchasecore

import android.app.Activity
import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.CoreProvider
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchase.toastiap.codes.IapPurchaseManager
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapInProgressException
import com.pridalio.android.gamebase.purchase.toastiap.iap.GbIapServiceNotInitException
import com.pridalio.android.gamebase.purchase.toastiap.module.IapConverter
import com.pridalio.android.gamebase.purchase.toastiap.module.ProductDetailsListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchaseCompletedListener
import com.pridalio.android.gamebase.purchase.toastiap.module.PurchasesListener
import com.pridalio.android.gamebase.purchase.toastiap.module.SubscriptionStatusListener
import com.pridalio.android.gamebase.purchase.toastiap.purchase.PurchaseParams
import com.pridalio.android.gamebase.purchase.toastiap.receipt.isValidReceipt
import org.json.JSONObject

/**
 * The purchase calls of PurchaseStatic: each one makes sure the IAP modules are initialized
 * (through the purchase provider), then asks IapPurchaseManager for the configured store and
 * answers the callback with Gamebase objects or a GamebaseException.
 */
object PurchaseManager {
    /**
     * Borrowing the provider's DOMAIN and PURCHASE_NOT_INITIALIZED puts the errors of this object
     * and of PurchaseProvider under one domain and code.
     */
    private const val DOMAIN = PurchaseProvider.DOMAIN
    private const val NOT_INITIALIZED = 1
    private const val INVALID_PARAMETER = 3
    private const val PURCHASE_NOT_INITIALIZED = PurchaseProvider.PURCHASE_NOT_INITIALIZED
    private const val PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING = 4003
    private const val PURCHASE_UNKNOWN_ERROR = 4999

    /**
     * Returns the store code once the modules are ready, or answers the error and returns null.
     */
    private fun <T> prepare(
        provider: PurchaseProvider?,
        activity: Activity?,
        callback: GamebaseDataCallback<T>?
    ): String? {
        // With no provider there is nothing to initialize through, so NOT_INITIALIZED is answered
        // at once without touching the IAP modules.
        if (provider == null) {
            callback?.onCallback(null, GamebaseError.newError(DOMAIN, NOT_INITIALIZED))
            return null
        }
        // initializeIfNeeded returns null once the modules are ready; any other value is the
        // reason they could not be initialized, passed to the caller unchanged.
        val error = provider.initializeIfNeeded(activity)
        if (error != null) {
            callback?.onCallback(null, error)
            return null
        }
        // Both error branches above have already answered the callback, so callers just return on
        // null with ?: return and must not answer again.
        return provider.storeCode
    }

    private fun toGamebaseException(e: Exception): GamebaseException {
        // Mapping by type: a purchase already running gives 4003, an uninitialized service or
        // IllegalStateException gives PURCHASE_NOT_INITIALIZED, IllegalArgumentException gives
        // INVALID_PARAMETER, and anything else, checked exceptions included, gives 4999; the
        // exception's message and the exception itself are passed along.
        return when (e) {
            is GbIapInProgressException ->
                GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_NOT_FINISHED_PREVIOUS_PURCHASING, e.message, e)
            is GbIapServiceNotInitException, is IllegalStateException ->
                GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_NOT_INITIALIZED, e.message, e)
            is IllegalArgumentException ->
                GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, e.message, e)
            else -> GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_UNKNOWN_ERROR, e.message, e)
        }
    }

    private fun productDetailsListener(
        includeInvalid: Boolean,
        callback: GamebaseDataCallback<List<PurchasableItem>>?
    ) = object : ProductDetailsListener {
        override fun onProductDetailsReceived(
            storeCode: String,
            result: IapResult,
            productDetailsList: List<PurchasableItem>?,
            invalidProductList: List<PurchasableItem>?
        ) {
            if (result.isSuccess) {
                // Copies into a new list so invalid products can be appended without touching the
                // store module's lists. For example, 3 purchasable and 2 invalid products give 5
                // items, the 3 purchasable first, when includeInvalid is true, and just the 3
                // otherwise.
                val items = ArrayList<PurchasableItem>(productDetailsList.orEmpty())
                if (includeInvalid) {
                    items.addAll(invalidProductList.orEmpty())
                }
                callback?.onCallback(items, null)
            } else {
                // A failed store result yields no list at all rather than an empty one, so the
                // callback can tell a failure from a store with no products.
                callback?.onCallback(null, IapConverter.toGamebaseException(result, DOMAIN))
            }
        }
    }

    private fun receiptsListener(callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) =
        object : PurchasesListener {
            override fun onPurchasesReceived(storeCode: String, result: IapResult, purchasesList: List<PurchasableReceipt>?) {
                if (result.isSuccess) {
                    // On success the list is never null (null becomes empty), which
                    // retryPendingTransactions relies on: there, a null list means failure.
                    callback(purchasesList.orEmpty(), null)
                } else {
                    callback(null, IapConverter.toGamebaseException(result, DOMAIN))
                }
            }
        }

    /**
     * Every store product: the purchasable ones followed by those the store can't sell.
     */
    @JvmStatic
    fun getPurchasableItems(
        provider: PurchaseProvider?,
        activity: Activity?,
        callback: GamebaseDataCallback<List<PurchasableItem>>?
    ) {
        // getPurchasableItems and getPurchasableItemsList differ only in the includeInvalid flag
        // given to the listener.
        val storeCode = prepare(provider, activity, callback) ?: return
        try {
            IapPurchaseManager.requestProductDetails(activity, storeCode, productDetailsListener(true, callback))
        } catch (e: Exception) {
            // Catches exceptions thrown while the request is being started; failures that arrive
            // later come through the listener instead.
            callback?.onCallback(null, toGamebaseException(e))
        }
    }

    /**
     * The products that can be bought now.
     */
    @JvmStatic
    fun getPurchasableItemsList(
        provider: PurchaseProvider?,
        activity: Activity?,
        callback: GamebaseDataCallback<List<PurchasableItem>>?
    ) {
        val storeCode = prepare(provider, activity, callback) ?: return
        try {
            IapPurchaseManager.requestProductDetails(activity, storeCode, productDetailsListener(false, callback))
        } catch (e: Exception) {
            callback?.onCallback(null, toGamebaseException(e))
        }
    }

    /**
     * The user's activated purchases.
     */
    @JvmStatic
    fun getPurchasedReceipts(
        provider: PurchaseProvider?,
        activity: Activity?,
        configuration: PurchasableConfiguration?,
        callback: GamebaseDataCallback<MutableList<PurchasableReceipt>>?
    ) {
        val storeCode = prepare(provider, activity, callback) ?: return
        // A null configuration falls back to a default one built here, so the store module always
        // receives a configuration.
        val conf = configuration ?: PurchasableConfiguration.newBuilder().build()
        try {
            // The receipts are copied into a MutableList because this callback's type asks for
            // one; on failure receipts is null and stays null.
            IapPurchaseManager.requestActivatedPurchases(activity, storeCode, conf, receiptsListener { receipts, error ->
                callback?.onCallback(receipts?.toMutableList(), error)
            })
        } catch (e: Exception) {
            callback?.onCallback(null, toGamebaseException(e))
        }
    }

    /**
     * The user's consumable purchases not consumed yet (unfinished ones are finished first).
     */
    @JvmStatic
    fun getPurchasedReceiptsList(
        provider: PurchaseProvider?,
        activity: Activity?,
        configuration: PurchasableConfiguration?,
        callback: GamebaseDataCallback<List<PurchasableReceipt>>?
    ) {
        val storeCode = prepare(provider, activity, callback) ?: return
        val conf = configuration ?: PurchasableConfiguration.newBuilder().build()
        try {
            // Unlike getPurchasedReceipts, this goes through restorePurchases, and the list is
            // passed on without copying.
            IapPurchaseManager.restorePurchases(activity, storeCode, conf, receiptsListener { receipts, error ->
                callback?.onCallback(receipts, error)
            })
        } catch (e: Exception) {
            callback?.onCallback(null, toGamebaseException(e))
        }
    }

    /**
     * Finishes unfinished purchases, then reports the unconsumed receipts: valid ones in the
     * success list, the others in the fail list.
     */
    @JvmStatic
    fun retryPendingTransactions(
        provider: PurchaseProvider?,
        activity: Activity?,
        callback: GamebaseDataCallback<PurchasableRetryTransactionResult>?
    ) {
        val storeCode = prepare(provider, activity, callback) ?: return
        // No caller configuration is taken here; the default one is used every time.
        val conf = PurchasableConfiguration.newBuilder().build()
        try {
            IapPurchaseManager.restorePurchases(activity, storeCode, conf, receiptsListener { receipts, error ->
                if (receipts == null) {
                    callback?.onCallback(null, error)
                } else {
                    val retryResult = PurchasableRetryTransactionResult()
                    // Each receipt lands in exactly one list. For example, 3 receipts of which 1
                    // fails isValidReceipt give 2 in successList and 1 in failList, and no
                    // receipts give two empty lists with no error.
                    receipts.forEach { receipt ->
                        if (receipt.isValidReceipt()) {
                            retryResult.successList.add(receipt)
                        } else {
                            retryResult.failList.add(receipt)
                        }
                    }
                    callback?.onCallback(retryResult, null)
                }
            })
        } catch (e: Exception) {
            callback?.onCallback(null, toGamebaseException(e))
        }
    }

    /**
     * Buys the store product of the Gamebase product id.
     */
    @JvmStatic
    fun purchaseProduct(
        provider: PurchaseProvider?,
        activity: Activity?,
        gamebaseProductId: String?,
        payload: String?,
        callback: GamebaseDataCallback<PurchasableReceipt>?
    ) {
        // Checked before prepare, so a missing id is reported without initializing the IAP
        // modules.
        if (gamebaseProductId.isNullOrEmpty()) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER,
                "gamebaseProductId is null or empty."))
            return
        }
        // Only the error path of prepare matters here; startPurchase reads the store code again
        // from the provider.
        prepare(provider, activity, callback) ?: return
        // The !! cannot fail, because prepare returns null for a null provider. The purchase
        // starts only after the store product is found, since the market item id to buy comes from
        // it.
        provider!!.findItemByProductId(activity, gamebaseProductId) { item, exception ->
            if (item == null) {
                callback?.onCallback(null, exception)
            } else {
                startPurchase(provider, activity, item.marketItemId, gamebaseProductId, payload, callback)
            }
        }
    }

    /**
     * Buys the store product with the item sequence.
     */
    @JvmStatic
    fun purchaseBySeq(
        provider: PurchaseProvider?,
        activity: Activity?,
        itemSeq: Long,
        callback: GamebaseDataCallback<PurchasableReceipt>?
    ) {
        prepare(provider, activity, callback) ?: return
        provider!!.findItemByItemSeq(activity, itemSeq) { item, exception ->
            if (item == null) {
                callback?.onCallback(null, exception)
            } else {
                // With only an item sequence, the market item id also fills the Gamebase product
                // id written into the purchase payload, and no developer payload is sent.
                startPurchase(provider, activity, item.marketItemId, item.marketItemId, null, callback)
            }
        }
    }

    private fun startPurchase(
        provider: PurchaseProvider,
        activity: Activity?,
        marketItemId: String?,
        gamebaseProductId: String?,
        payload: String?,
        callback: GamebaseDataCallback<PurchasableReceipt>?
    ) {
        // The core's current activity stands in when the caller gives none, because the purchase
        // flow needs a non-null activity.
        val currentActivity = activity ?: CoreProvider.getInstance().getActivity()
        // Both checks answer INVALID_PARAMETER; the message says which one failed, and the
        // activity check takes precedence.
        if (currentActivity == null || marketItemId.isNullOrEmpty()) {
            callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER,
                if (currentActivity == null) "No activity." else "The product has no market item id."))
            return
        }
        try {
            // The Gamebase payload is a JSON object holding the product id, for example
            // {"gamebaseProductId":"gem_100"}, sent alongside the caller's own developer payload.
            val params = PurchaseParams.Builder()
                .setProductId(marketItemId)
                .setGamebasePayload(JSONObject().put("gamebaseProductId", gamebaseProductId).toString())
                .setDeveloperPayload(payload)
                .build()
            // A null store code is sent as an empty string.
            IapPurchaseManager.requestPurchase(currentActivity, provider.storeCode ?: "", params,
                object : PurchaseCompletedListener {
                    override fun onPurchaseCompleted(storeCode: String, result: IapResult, iapPurchase: PurchasableReceipt?) {
                        // The receipt reaches the callback only when the result succeeded and a
                        // purchase came with it; in every other case the error is built from the
                        // result.
                        if (result.isSuccess && iapPurchase != null) {
                            callback?.onCallback(iapPurchase, null)
                        } else {
                            callback?.onCallback(null, IapConverter.toGamebaseException(result, DOMAIN))
                        }
                    }
                })
        } catch (e: Exception) {
            callback?.onCallback(null, toGamebaseException(e))
        }
    }

    /**
     * The statuses of the user's subscriptions (expired ones excluded).
     */
    @JvmStatic
    fun getSubscriptionStatuses(
        provider: PurchaseProvider?,
        activity: Activity?,
        configuration: PurchasableConfiguration?,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>
    ) {
        val storeCode = prepare(provider, activity, callback) ?: return
        try {
            IapPurchaseManager.requestSubscriptionsStatus(activity, storeCode, false, object : SubscriptionStatusListener {
                override fun onSubscriptionsReceived(
                    storeCode: String,
                    result: IapResult,
                    subscriptionsStatus: List<PurchasableSubscriptionStatus>?
                ) {
                    if (result.isSuccess) {
                        // This callback is non-null, so it is called directly, and a successful
                        // result with no list gives an empty list.
                        callback.onCallback(subscriptionsStatus.orEmpty(), null)
                    } else {
                        callback.onCallback(null, IapConverter.toGamebaseException(result, DOMAIN))
                    }
                }
            })
        } catch (e: Exception) {
            callback.onCallback(null, toGamebaseException(e))
        }
    }
}
