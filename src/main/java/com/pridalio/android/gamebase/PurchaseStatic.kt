/*
 * Exposes purchase operations as JVM-static calls that all follow one pattern: take the
 * CoreProvider singleton, hand it the activity when one is given, then call a PurchaseManager
 * function with the provider's purchase provider. Nothing here checks initialization or validates
 * arguments. A null activity, product id or configuration is passed through unchanged. Results
 * come back only through the callback handed on, so each wrapper returns nothing itself.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchasecore.PurchaseManager

class PurchaseStatic {
    companion object {
        /**
         * seq is passed through without any range check, so zero or negative values reach
         * PurchaseManager as they are.
         */
        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun purchaseBySeq(
            activity: Activity?,
            seq: Long,
            callback: GamebaseDataCallback<PurchasableReceipt>?
        ) {
            // The provider is fetched first because both the activity update and the purchase
            // provider below come from the same singleton.
            val provider =
                CoreProvider.getInstance()

            // The activity is optional here; it only replaces the current one when given.
            if (activity != null) {
                provider.setActivity(activity)
            }
            // The activity argument is forwarded as given, even when null, so PurchaseManager
            // receives the caller's value rather than the provider's stored one; the purchase
            // provider is read after the activity update.
            PurchaseManager.purchaseBySeq(
                provider.getPurchaseProvider(),
                activity,
                seq,
                callback
            )
        }

        /**
         * Delegates to PurchaseManager.getPurchasableItems; getPurchasableItemsList below follows
         * the same steps with the same callback type but calls a separate PurchaseManager
         * function.
         */
        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun getPurchasableItems(
            activity: Activity?,
            callback: GamebaseDataCallback<List<PurchasableItem>>?
        ) {
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            PurchaseManager.getPurchasableItems(
                provider.getPurchaseProvider(),
                activity,
                callback
            )
        }

        /**
         * Its callback receives a MutableList, whereas getPurchasedReceiptsList delivers a
         * read-only List; both pass the optional configuration through unchanged.
         */
        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun getPurchasedReceipts(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<MutableList<PurchasableReceipt>>?
        ) {
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            PurchaseManager.getPurchasedReceipts(
                provider.getPurchaseProvider(),
                activity,
                configuration,
                callback
            )
        }

        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun purchaseProduct(
            activity: Activity?,
            gamebaseProductId: String?,
            callback: GamebaseDataCallback<PurchasableReceipt>?
        ) {
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            // Passes null as the payload, making this the payload-free form of
            // purchaseProductWithPayload, which reaches the same PurchaseManager.purchaseProduct.
            PurchaseManager.purchaseProduct(
                provider.getPurchaseProvider(),
                activity,
                gamebaseProductId,
                null,
                callback
            )
        }

        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun purchaseProductWithPayload(
            activity: Activity?,
            gamebaseProductId: String?,
            payload: String?,
            callback: GamebaseDataCallback<PurchasableReceipt>?
        ) {
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            // Same call as purchaseProduct with the caller's payload in place of null, so passing
            // a null payload here gives exactly the purchaseProduct call.
            PurchaseManager.purchaseProduct(
                provider.getPurchaseProvider(),
                activity,
                gamebaseProductId,
                payload,
                callback
            )
        }

        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun getPurchasableItemsList(
            activity: Activity?,
            callback: GamebaseDataCallback<List<PurchasableItem>>?
        ) {
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            PurchaseManager.getPurchasableItemsList(
                provider.getPurchaseProvider(),
                activity,
                callback
            )
        }

        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun getPurchasedReceiptsList(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableReceipt>>?
        ) {
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            PurchaseManager.getPurchasedReceiptsList(
                provider.getPurchaseProvider(),
                activity,
                configuration,
                callback
            )
        }

        /**
         * Takes no product or configuration; only the activity and callback reach PurchaseManager
         * alongside the purchase provider.
         */
        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun retryPendingTransactions(
            activity: Activity?,
            callback: GamebaseDataCallback<PurchasableRetryTransactionResult>?
        ) {
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            PurchaseManager.retryPendingTransactions(
                provider.getPurchaseProvider(),
                activity,
                callback
            )
        }

        /**
         * Unlike every other method in this class, the callback parameter is non-nullable, so
         * Kotlin callers must supply one; the configuration may still be null.
         */
        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        @CoreProvider.PurchaseModuleApi
        fun getSubscriptionStatuses(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>
        ) {
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            PurchaseManager.getSubscriptionStatuses(
                provider.getPurchaseProvider(),
                activity,
                configuration,
                callback
            )
        }
    }
}
