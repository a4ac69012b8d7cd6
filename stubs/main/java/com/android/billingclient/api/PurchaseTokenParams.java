// Stand-in for the Play Billing client library (com.android.billingclient:billing): what ConsumeParams and
// AcknowledgePurchaseParams share, the token of the purchase they name.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Names a purchase by its token.
 */
public abstract class PurchaseTokenParams {
    @NonNull
    private final String purchaseToken;

    PurchaseTokenParams(@NonNull String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * @param <P> The params built.
     */
    public abstract static class Builder<P extends PurchaseTokenParams> {
        private String purchaseToken;

        @NonNull
        public Builder<P> setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        @NonNull
        public P build() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return create(purchaseToken);
        }

        @NonNull
        abstract P create(@NonNull String purchaseToken);
    }
}
