/*
 * Converts between Play Billing objects, server product data and transactions for the Google
 * tasks. A purchase carries two strings through the store: the payload JSON in its account
 * identifiers' profile id and the user key in their account id. getPayload and getUserKey read
 * these back. toPurchaseTransaction combines both with the product id to rebuild the transaction
 * the server verifies. The type helpers map server product types to store SKU types and decide
 * whether a purchase is consumed or acknowledged; failures surface as IapException.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.google.PurchasePayload;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.google.transaction.Transactions;
import com.cynovio.android.iap.util.IapHelper;

import org.json.JSONException;

import java.util.List;

/**
 * Helpers of the Google tasks.
 */
public final class GoogleTaskUtils {
    private GoogleTaskUtils() {
    }

    /**
     * Conversions between store objects, server objects and transactions.
     */
    public static final class Converter {
        private Converter() {
        }

        /**
         * Reads the purchase's payload (its obfuscated profile id).
         */
        @NonNull
        static PurchasePayload getPayload(@NonNull Purchase purchase) throws IapException {
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            // Null identifiers and a null or empty profile id are all treated as no payload and
            // reported as an invalid purchase.
            String profileId = identifiers != null ? identifiers.getObfuscatedProfileId() : null;
            if (profileId == null || profileId.isEmpty()) {
                throw IapExceptions.newInvalidPurchase("The purchase carries no payment sequence: " + purchase.getProducts());
            }
            try {
                return PurchasePayload.fromJson(profileId);
            } catch (JSONException e) {
                // Malformed text and a missing productType or paymentSeq key both arrive here as
                // JSONException and are reported as a JSON parsing error.
                throw IapExceptions.newJsonParsingError(e);
            }
        }

        /**
         * Returns the user key the purchase was made with (its obfuscated account id), or null.
         */
        @Nullable
        static String getUserKey(@NonNull Purchase purchase) {
            AccountIdentifiers identifiers = purchase.getAccountIdentifiers();
            String accountId = identifiers != null ? identifiers.getObfuscatedAccountId() : null;
            // An empty account id is turned into null, so callers need one check;
            // ReprocessLegacyPurchasesTask uses that null to choose its price-based path.
            return accountId == null || accountId.isEmpty() ? null : accountId;
        }

        @NonNull
        public static String getPaymentSequence(@NonNull Purchase purchase) throws IapException {
            return getPayload(purchase).getPaymentSequence();
        }

        @NonNull
        public static String getProductId(@NonNull Purchase purchase) throws IapException {
            List<String> products = purchase.getProducts();
            // Only the first product is used; for a purchase listing several, the rest are
            // ignored. An empty list, or a null or empty first entry, makes the purchase invalid.
            if (products.isEmpty() || products.get(0) == null || products.get(0).isEmpty()) {
                throw IapExceptions.newInvalidPurchase("The purchase carries no product ID: " + purchase);
            }
            return products.get(0);
        }

        /**
         * Server product type → store product type: the auto-renewable types are subscriptions,
         * CONSUMABLE and UNCONSUMABLE are in-app products.
         */
        @NonNull
        public static String toSkuType(@NonNull String serverProductType) throws IapException {
            // The match is exact and case-sensitive: CONSUMABLE_AUTO_RENEWABLE maps to SUBS, while
            // any other string, a lowercase variant included, throws product-type-not-supported.
            switch (serverProductType) {
                case "CONSUMABLE":
                case "UNCONSUMABLE":
                    return BillingClient.SkuType.INAPP;
                case "AUTO_RENEWABLE":
                case "CONSUMABLE_AUTO_RENEWABLE":
                    return BillingClient.SkuType.SUBS;
                default:
                    throw IapExceptions.newProductTypeNotSupported(serverProductType);
            }
        }

        /**
         * Only CONSUMABLE products are consumed; the others are acknowledged.
         */
        static boolean isConsumable(@NonNull String serverProductType) {
            // CONSUMABLE_AUTO_RENEWABLE does not match, so such subscriptions are acknowledged,
            // not consumed.
            return "CONSUMABLE".equals(serverProductType);
        }

        /**
         * The store's title and description win over the server's when present.
         */
        @NonNull
        public static IapProductDetails toProductDetails(@NonNull IapProduct product,
                                                         @NonNull SkuDetails skuDetails) throws IapException {
            // The store details must belong to this very product; a mismatched SKU is reported as
            // product not found.
            if (!product.getProductId().equals(skuDetails.getSku())) {
                throw IapExceptions.newProductNotFound(product.getProductId());
            }
            // Example: an empty store title with server title Gold gives Gold, while a store title
            // Gold Pack wins over any server title.
            String title = skuDetails.getTitle().isEmpty() ? product.getProductTitle() : skuDetails.getTitle();
            String description = skuDetails.getDescription().isEmpty()
                ? product.getProductDescription() : skuDetails.getDescription();
            // The price is passed in three forms: the store's raw micros, a float derived from
            // those micros by IapHelper, and the store's formatted price text.
            return new IapProductDetails(product, title, description,
                skuDetails.getPriceAmountMicros(),
                IapHelper.priceFloatValueOfMicros(skuDetails.getPriceAmountMicros()),
                skuDetails.getPriceCurrencyCode(),
                skuDetails.getPrice());
        }

        /**
         * Rebuilds the transaction a purchase was made in from its payload and user key.
         */
        @NonNull
        static PurchaseTransaction toPurchaseTransaction(@NonNull Purchase purchase) throws IapException {
            String userKey = getUserKey(purchase);
            if (userKey == null) {
                // The user key is checked before the payload is parsed, so a purchase lacking both
                // is reported as missing its user key.
                throw IapExceptions.newInvalidPurchase("The purchase carries no user key: " + purchase.getProducts());
            }
            return Transactions.newPurchaseTransactionBuilder(getPayload(purchase))
                .setProductId(getProductId(purchase))
                .setUserKey(userKey)
                .build();
        }
    }
}
