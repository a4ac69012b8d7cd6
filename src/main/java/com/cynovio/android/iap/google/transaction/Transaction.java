package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

/**
 * A purchase transaction to be verified by the IAP server.
 */
public abstract class Transaction {
    @NonNull
    private final String paymentSequence;

    Transaction(@NonNull String paymentSequence) {
        this.paymentSequence = paymentSequence;
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }
}
