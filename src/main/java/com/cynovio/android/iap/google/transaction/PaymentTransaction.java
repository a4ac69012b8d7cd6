package com.cynovio.android.iap.google.transaction;

import androidx.annotation.NonNull;

/**
 * A transaction verified by price: a legacy purchase that carries its payment sequence but no user
 * key, so the price, currency and user id come from the store details and the current user.
 */
public final class PaymentTransaction extends Transaction {
    private final long priceAmountMicros;
    @NonNull
    private final String priceCurrencyCode;
    @NonNull
    private final String userId;

    PaymentTransaction(@NonNull String paymentSequence, long priceAmountMicros,
                       @NonNull String priceCurrencyCode, @NonNull String userId) {
        super(paymentSequence);
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.userId = userId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }
}
