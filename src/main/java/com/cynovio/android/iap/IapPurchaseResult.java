/*
 * Extends an IapResult with the purchase it produced. The code, message and cause are copied from
 * the given result, and the purchase may be null.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The outcome of one purchase, with the verified purchase when it succeeded.
 */
public class IapPurchaseResult extends IapResult {
    @Nullable
    private final IapPurchase purchase;

    public IapPurchaseResult(@NonNull IapResult result, @Nullable IapPurchase purchase) {
        super(result.getCode(), result.getMessage(), result.getCause());
        this.purchase = purchase;
    }

    @Nullable
    public IapPurchase getPurchase() {
        return purchase;
    }

    @NonNull
    @Override
    public String toString() {
        // The result part is printed as JSON with the code, the message and any cause.
        return "IapPurchaseResult: " + toJsonObject() + ", purchase: " + purchase;
    }
}
