/*
 * Reads a purchase reservation from the IAP server's JSON answer into three fixed strings. A
 * missing key gives an empty string instead of null, and a number is read as its text.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * A purchase reserved on the IAP server; its payment sequence keys the purchase from then on.
 */
public class IapReservation {
    @NonNull
    private final String paymentSeq;
    @NonNull
    private final String productId;
    @NonNull
    private final String productType;

    /**
     * No key is required, so a reply without paymentSeq gives an empty sequence instead of an
     * error.
     */
    public IapReservation(@NonNull JSONObject json) {
        this.paymentSeq = json.optString("paymentSeq");
        this.productId = json.optString("productId");
        this.productType = json.optString("productType");
    }

    @NonNull
    public String getPaymentSeq() {
        return paymentSeq;
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapReservation{paymentSeq=" + paymentSeq + ", productId=" + productId
            + ", productType=" + productType + "}";
    }
}
