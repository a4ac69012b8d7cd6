// Stand-in for the Play Billing client library (com.android.billingclient:billing): AcknowledgePurchaseParams.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Which purchase to acknowledge.
 */
public final class AcknowledgePurchaseParams extends PurchaseTokenParams {
    private AcknowledgePurchaseParams(@NonNull String purchaseToken) {
        super(purchaseToken);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends PurchaseTokenParams.Builder<AcknowledgePurchaseParams> {
        private Builder() {
        }

        @NonNull
        @Override
        AcknowledgePurchaseParams create(@NonNull String purchaseToken) {
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
