/*
 * Immutable value whose payment sequence is read from the payload at construction, so it always
 * matches the payload's; Transactions.PurchaseTransactionBuilder makes instances after checking
 * that the product id and user key are set.
 */
package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.google.PurchasePayload;

/**
 * A transaction made through this SDK's purchase flow: it carries its payload and the user key.
 */
public final class PurchaseTransaction extends Transaction {
    @NonNull
    private final PurchasePayload payload;
    @NonNull
    private final String productId;
    @NonNull
    private final String userKey;

    /**
     * Package-private, so code outside this package must go through the builder.
     */
    PurchaseTransaction(@NonNull PurchasePayload payload, @NonNull String productId, @NonNull String userKey) {
        super(payload.getPaymentSequence());
        this.payload = payload;
        this.productId = productId;
        this.userKey = userKey;
    }

    @NonNull
    public PurchasePayload getPayload() {
        return payload;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getUserKey() {
        return userKey;
    }
}
