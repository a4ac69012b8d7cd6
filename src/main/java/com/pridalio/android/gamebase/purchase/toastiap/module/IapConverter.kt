/*
 * Translates the IAP library's product, purchase and subscription-status objects into the Gamebase
 * purchase types, and turns its failure results into a GamebaseException. Each conversion builds a
 * fresh target object and copies fields one by one. Item sequence strings go through parseItemSeq,
 * and the Gamebase product id is pulled from the JSON in the "gamebasePayload" extra by
 * extractGamebaseProductId. The converters keep no state, so they can be called in any order, and
 * the internal extension functions at the end only forward to them.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import com.cynovio.android.iap.IapProduct
import com.cynovio.android.iap.IapProductDetails
import com.cynovio.android.iap.IapPurchase
import com.cynovio.android.iap.IapResult
import com.cynovio.android.iap.IapSubscriptionStatus
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import org.json.JSONObject

object IapConverter {
    /**
     * Maps full product details. The product title fills both itemName and localizedTitle, and the
     * price fields come straight from the details.
     */
    @JvmStatic
    fun toPurchasableItem(productDetails: IapProductDetails): PurchasableItem {
        val purchasableItem = PurchasableItem()
        purchasableItem.itemSeq = parseItemSeq(productDetails.productSequence)
        purchasableItem.price = productDetails.price
        purchasableItem.currency = productDetails.priceCurrencyCode
        purchasableItem.itemName = productDetails.productTitle
        purchasableItem.marketItemId = productDetails.productId
        purchasableItem.productType = productDetails.productType
        purchasableItem.isActive = productDetails.isActivated
        purchasableItem.localizedPrice = productDetails.localizedPrice
        purchasableItem.localizedTitle = productDetails.productTitle
        purchasableItem.localizedDescription = productDetails.productDescription
        return purchasableItem
    }

    /**
     * Returns -1 for any sequence that is not a decimal Long, so callers never see an exception
     * here. For example, "1024" gives 1024, while "", "A12" and "99999999999999999999" (beyond
     * Long range) all give -1.
     */
    private fun parseItemSeq(productSequence: String): Long {
        return productSequence.toLongOrNull() ?: -1L
    }

    /**
     * Builds a receipt from a purchase. purchaseToken is taken from the purchase's accessToken,
     * and gamebaseProductId from the JSON stored in its "gamebasePayload" extra.
     */
    @JvmStatic
    fun toPurchasableReceipt(purchase: IapPurchase): PurchasableReceipt {
        val purchasableReceipt = PurchasableReceipt()
        purchasableReceipt.itemSeq = parseItemSeq(purchase.productSeq)
        purchasableReceipt.marketItemId = purchase.productId
        purchasableReceipt.gamebaseProductId =
            extractGamebaseProductId(purchase.getExtra("gamebasePayload"))
        purchasableReceipt.price = purchase.price
        purchasableReceipt.currency = purchase.priceCurrencyCode
        purchasableReceipt.paymentSeq = purchase.paymentSequence
        purchasableReceipt.purchaseToken = purchase.accessToken
        purchasableReceipt.productType = purchase.productType
        purchasableReceipt.paymentId = purchase.paymentId
        purchasableReceipt.originalPaymentId = purchase.originalPaymentId
        purchasableReceipt.payload = purchase.developerPayload
        purchasableReceipt.purchaseTime = purchase.purchaseTime
        purchasableReceipt.expiryTime = purchase.expiryTime
        purchasableReceipt.userId = purchase.userId
        purchasableReceipt.purchaseType = purchase.purchaseType
        purchasableReceipt.storeCode = purchase.storeCode
        return purchasableReceipt
    }

    /**
     * Reads the "gamebaseProductId" key from a JSON payload. It returns null for a null or empty
     * payload, for text that is not a JSON object, for a missing key, and when getString throws.
     * For example, {"gamebaseProductId":"gem_100"} gives "gem_100", while the bare text gem_100
     * fails to parse and gives null.
     */
    private fun extractGamebaseProductId(payload: String?): String? {
        if (payload == null || payload.isEmpty()) {
            return null
        }
        var jsonObject: JSONObject
        try {
            jsonObject = JSONObject(payload)
        } catch (e: Exception) {
            // A parse failure is replaced with an empty object, so the has() check below fails and
            // the method falls through to return null.
            jsonObject = JSONObject()
        }
        if (jsonObject.has("gamebaseProductId")) {
            try {
                return jsonObject.getString("gamebaseProductId")
            } catch (e: Exception) {
                // ignore
            }
        }
        return null
    }

    /**
     * Convert IapProduct to PurchasableItem.
     * Only the fields that IapProduct provides are set.
     */
    @JvmStatic
    fun toPurchasableItemFromProduct(product: IapProduct): PurchasableItem {
        // Price, currency, localized price and localized title are not set here, so they keep
        // whatever PurchasableItem() starts with. Code reading those fields must not expect store
        // values from this path.
        val purchasableItem = PurchasableItem()
        purchasableItem.marketItemId = product.productId
        purchasableItem.itemSeq = parseItemSeq(product.productSequence)
        purchasableItem.productType = product.productType
        purchasableItem.itemName = product.productTitle
        purchasableItem.localizedDescription = product.productDescription
        purchasableItem.isActive = product.isActivated
        return purchasableItem
    }

    /**
     * Mirrors toPurchasableReceipt field by field and adds the subscription's statusCode and
     * statusDescription. gamebaseProductId comes from the same "gamebasePayload" extra.
     */
    @JvmStatic
    fun toPurchasableSubscriptionStatus(status: IapSubscriptionStatus): PurchasableSubscriptionStatus {
        val purchasableSubscriptionStatus = PurchasableSubscriptionStatus()
        purchasableSubscriptionStatus.storeCode = status.storeCode
        purchasableSubscriptionStatus.paymentId = status.paymentId
        purchasableSubscriptionStatus.originalPaymentId = status.originalPaymentId
        purchasableSubscriptionStatus.paymentSeq = status.paymentSequence
        purchasableSubscriptionStatus.marketItemId = status.productId
        purchasableSubscriptionStatus.itemSeq = parseItemSeq(status.productSeq)
        purchasableSubscriptionStatus.productType = status.productType
        purchasableSubscriptionStatus.userId = status.userId
        purchasableSubscriptionStatus.price = status.price
        purchasableSubscriptionStatus.currency = status.priceCurrencyCode
        purchasableSubscriptionStatus.purchaseToken = status.accessToken
        purchasableSubscriptionStatus.purchaseType = status.purchaseType
        purchasableSubscriptionStatus.purchaseTime = status.purchaseTime
        purchasableSubscriptionStatus.expiryTime = status.expiryTime
        purchasableSubscriptionStatus.payload = status.developerPayload
        purchasableSubscriptionStatus.statusCode = status.statusCode
        purchasableSubscriptionStatus.statusDescription = status.statusDescription
        purchasableSubscriptionStatus.gamebaseProductId =
            extractGamebaseProductId(status.getExtra("gamebasePayload"))
        return purchasableSubscriptionStatus
    }

    /**
     * Wraps an IapResult in a Gamebase error under the caller's domain. The exception is returned
     * rather than thrown, so the caller decides whether to throw it or pass it on. For example,
     * code 106 gives 4007, and code 3 gives 4201.
     */
    @JvmStatic
    fun toGamebaseException(result: IapResult, domain: String): GamebaseException {
        // Only IapResult codes 1 and 106 get their own Gamebase codes; every other code becomes
        // 4201. The wrapped exception keeps the original code, message and cause under the
        // CynoVioIap domain.
        val code: Int
        when (result.code) {
            1 -> code = 4002
            106 -> code = 4007
            else -> code = 4201
        }
        return GamebaseError.newError(
            domain,
            code,
            GamebaseException(
                "CynoVioIap", result.code,
                result.message, result.cause
            )
        )
    }
}

/**
 * Extension forms of the [IapConverter] conversions, as the modules call them.
 */
internal fun IapProductDetails.toPurchasableItem(): PurchasableItem = IapConverter.toPurchasableItem(this)

/**
 * Routes to toPurchasableItemFromProduct, so an item built from IapProduct carries fewer fields
 * than one built from IapProductDetails through the extension above.
 */
internal fun IapProduct.toPurchasableItem(): PurchasableItem = IapConverter.toPurchasableItemFromProduct(this)

internal fun IapPurchase.toPurchasableReceipt(): PurchasableReceipt = IapConverter.toPurchasableReceipt(this)

internal fun IapSubscriptionStatus.toPurchasableSubscriptionStatus(): PurchasableSubscriptionStatus =
    IapConverter.toPurchasableSubscriptionStatus(this)
