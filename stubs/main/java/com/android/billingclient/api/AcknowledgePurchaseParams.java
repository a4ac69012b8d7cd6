// Stand-in for the Play Billing client library (com.android.billingclient:billing): AcknowledgePurchaseParams.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Which purchase to acknowledge.
 */
public final class AcknowledgePurchaseParams {
    @NonNull
    private final String purchaseToken;

    private AcknowledgePurchaseParams(@NonNull String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    @NonNull
    public String getPurchaseToken() {
        return purchaseToken;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String purchaseToken;

        @NonNull
        public Builder setPurchaseToken(@NonNull String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        @NonNull
        public AcknowledgePurchaseParams build() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
