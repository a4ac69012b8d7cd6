/*
 * Static factories for the two transaction kinds: a payment transaction is built in one call from
 * its four values, while a purchase transaction goes through a builder that collects the product
 * id and user key around a fixed payload and refuses to build until both are set.
 */
package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.PurchasePayload;

/**
 * Builders of transactions.
 */
public final class Transactions {
    /**
     * Not instantiable; only the static factories are used.
     */
    private Transactions() {
    }

    @NonNull
    public static PurchaseTransactionBuilder newPurchaseTransactionBuilder(@NonNull PurchasePayload payload) {
        return new PurchaseTransactionBuilder(payload);
    }

    @NonNull
    public static PaymentTransaction newPaymentTransaction(@NonNull String paymentSequence, long priceAmountMicros,
                                                           @NonNull String priceCurrencyCode, @NonNull String userId) {
        return new PaymentTransaction(paymentSequence, priceAmountMicros, priceCurrencyCode, userId);
    }

    public static final class PurchaseTransactionBuilder {
        @NonNull
        private final PurchasePayload payload;
        /**
         * Null until its setter is called; a later call replaces the earlier value.
         */
        private String productId;
        private String userKey;

        PurchaseTransactionBuilder(@NonNull PurchasePayload payload) {
            this.payload = payload;
        }

        @NonNull
        public PurchaseTransactionBuilder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public PurchaseTransactionBuilder setUserKey(@NonNull String userKey) {
            this.userKey = userKey;
            return this;
        }

        /**
         * @throws IllegalStateException when the product id or the user key is missing.
         */
        @NonNull
        public PurchaseTransaction build() {
            // Only null is rejected, so an empty product id or key passes. Each build returns a
            // new transaction that shares the builder's payload.
            if (productId == null || userKey == null) {
                throw new IllegalStateException("Product ID and user key are required.");
            }
            return new PurchaseTransaction(payload, productId, userKey);
        }
    }
}
