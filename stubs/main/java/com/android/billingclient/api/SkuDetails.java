// Stand-in for the Play Billing client library (com.android.billingclient:billing): SkuDetails, read from its JSON.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of one product: every getter reads the original JSON.
 */
public class SkuDetails {
    @NonNull
    private final String originalJson;
    @NonNull
    private final JSONObject parsedJson;

    /**
     * The library rejects JSON whose productId or type is empty; this stub accepts any JSON
     * object.
     */
    public SkuDetails(@NonNull String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.parsedJson = new JSONObject(jsonSkuDetails);
    }

    @NonNull
    public String getOriginalJson() {
        return originalJson;
    }

    @NonNull
    public String getSku() {
        return parsedJson.optString("productId");
    }

    @NonNull
    public String getType() {
        return parsedJson.optString("type");
    }

    @NonNull
    public String getPrice() {
        return parsedJson.optString("price");
    }

    public long getPriceAmountMicros() {
        return parsedJson.optLong("price_amount_micros");
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return parsedJson.optString("price_currency_code");
    }

    @NonNull
    public String getTitle() {
        return parsedJson.optString("title");
    }

    @NonNull
    public String getDescription() {
        return parsedJson.optString("description");
    }

    @NonNull
    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
