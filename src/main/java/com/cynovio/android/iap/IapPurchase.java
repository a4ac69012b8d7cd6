/*
 * Reads a purchase verified by the IAP server from its JSON answer into fixed fields, one key per
 * field, plus a read-only map of string extras. A missing key never throws. Most strings become
 * null, productSeq becomes an empty string, and price and both times become 0.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A purchase verified by the IAP server.
 */
public class IapPurchase {
    @Nullable
    private final String productId;
    /**
     * This field is read with optString, unlike the other strings, so a missing key gives an empty
     * string instead of null.
     */
    @NonNull
    private final String productSeq;
    @Nullable
    private final String productType;
    private final float price;
    @Nullable
    private final String priceCurrencyCode;
    @Nullable
    private final String paymentSequence;
    @Nullable
    private final String accessToken;
    @Nullable
    private final String paymentId;
    @Nullable
    private final String originalPaymentId;
    @Nullable
    private final String developerPayload;
    private final long purchaseTime;
    private final long expiryTime;
    @Nullable
    private final String userId;
    @Nullable
    private final String purchaseType;
    @Nullable
    private final String storeCode;
    @NonNull
    private final Map<String, String> extras;

    /**
     * Reads a purchase of the IAP server's answer (see the field names below).
     */
    public IapPurchase(@NonNull JSONObject json) {
        this.productId = IapProduct.optStringOrNull(json, "productId");
        this.productSeq = json.optString("productSeq");
        this.productType = IapProduct.optStringOrNull(json, "productType");
        // A missing or non-numeric price reads as 0, and the value is narrowed from double to
        // float.
        this.price = (float) json.optDouble("price", 0);
        this.priceCurrencyCode = IapProduct.optStringOrNull(json, "priceCurrencyCode");
        // The JSON key is paymentSeq, while the field and getter use the longer name.
        this.paymentSequence = IapProduct.optStringOrNull(json, "paymentSeq");
        this.accessToken = IapProduct.optStringOrNull(json, "accessToken");
        this.paymentId = IapProduct.optStringOrNull(json, "paymentId");
        this.originalPaymentId = IapProduct.optStringOrNull(json, "originalPaymentId");
        this.developerPayload = IapProduct.optStringOrNull(json, "developerPayload");
        // Missing times read as 0, and the getters return them unchanged.
        this.purchaseTime = json.optLong("purchaseTime");
        this.expiryTime = json.optLong("expiryTime");
        this.userId = IapProduct.optStringOrNull(json, "userId");
        this.purchaseType = IapProduct.optStringOrNull(json, "purchaseType");
        this.storeCode = IapProduct.optStringOrNull(json, "storeCode");
        // Every key of the extras object is copied. A JSON null becomes a null map value and any
        // other value becomes its text, e.g. {"a":1,"b":null} gives a="1" and b=null. If there is
        // no extras object, or the value is not an object, the map stays empty.
        Map<String, String> map = new HashMap<>();
        JSONObject extrasJson = json.optJSONObject("extras");
        if (extrasJson != null) {
            Iterator<String> keys = extrasJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, extrasJson.isNull(key) ? null : extrasJson.optString(key));
            }
        }
        // The map is wrapped read-only and no other reference to it is kept, so the extras stay
        // fixed after construction.
        this.extras = Collections.unmodifiableMap(map);
    }

    @Nullable
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSeq() {
        return productSeq;
    }

    @Nullable
    public String getProductType() {
        return productType;
    }

    public float getPrice() {
        return price;
    }

    @Nullable
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @Nullable
    public String getAccessToken() {
        return accessToken;
    }

    @Nullable
    public String getPaymentId() {
        return paymentId;
    }

    @Nullable
    public String getOriginalPaymentId() {
        return originalPaymentId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getPurchaseType() {
        return purchaseType;
    }

    @Nullable
    public String getStoreCode() {
        return storeCode;
    }

    @Nullable
    public String getExtra(@NonNull String key) {
        // Returns null both when the key is absent and when the server sent a JSON null for it.
        return extras.get(key);
    }

    @NonNull
    @Override
    public String toString() {
        // getSimpleName prints the runtime class name, so a subclass shows its own name here.
        return getClass().getSimpleName() + "{productId=" + productId + ", paymentSeq=" + paymentSequence
            + ", productType=" + productType + ", price=" + price + ", userId=" + userId + "}";
    }
}
