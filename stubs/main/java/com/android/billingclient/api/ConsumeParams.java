// Stand-in for the Play Billing client library (com.android.billingclient:billing): ConsumeParams.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Which purchase to consume.
 */
public final class ConsumeParams extends PurchaseTokenParams {
    private ConsumeParams(@NonNull String purchaseToken) {
        super(purchaseToken);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder extends PurchaseTokenParams.Builder<ConsumeParams> {
        private Builder() {
        }

        @NonNull
        @Override
        ConsumeParams create(@NonNull String purchaseToken) {
            return new ConsumeParams(purchaseToken);
        }
    }
}
