/*
 * Immutable reservation request for the IAP server, filled through the Builder and serialized by
 * toJson. Text fields and extras appear only when non-null, while price is a primitive float that
 * is always written, as 0.0 when never set. The price reaches the JSON as a double parsed from the
 * float's decimal string, and extras become a nested JSON object.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reservation of a purchase on the IAP server.
 */
public final class ReservationParams {
    @Nullable
    private final String productId;
    @Nullable
    private final String productType;
    /**
     * No null state: an unset price is 0 and is sent as such.
     */
    private final float price;
    @Nullable
    private final String priceCurrencyCode;
    @Nullable
    private final String userId;
    @Nullable
    private final String developerPayload;
    @Nullable
    private final String countryCode;
    /**
     * Set from the builder's own copy of the map passed to setExtras; null leaves extras out of
     * the body.
     */
    @Nullable
    private final Map<String,String> extras;

    private ReservationParams(@NonNull Builder builder) {
        this.productId = builder.productId;
        this.productType = builder.productType;
        this.price = builder.price;
        this.priceCurrencyCode = builder.priceCurrencyCode;
        this.userId = builder.userId;
        this.developerPayload = builder.developerPayload;
        this.countryCode = builder.countryCode;
        this.extras = builder.extras;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * The request body sent to the IAP server.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (productId != null) {
            json.put("productId", productId);
        }
        if (productType != null) {
            json.put("productType", productType);
        }
        // Going through Float.toString avoids widening noise: 1.99f widens to 1.9900000095367432,
        // but Float.toString gives "1.99" and parseDouble turns that into 1.99, the value sent. A
        // NaN or infinite price makes put throw JSONException, which toJson passes to its caller.
        json.put("price", Double.parseDouble(Float.toString(price)));
        if (priceCurrencyCode != null) {
            json.put("priceCurrencyCode", priceCurrencyCode);
        }
        if (userId != null) {
            json.put("userId", userId);
        }
        if (developerPayload != null) {
            json.put("developerPayload", developerPayload);
        }
        if (countryCode != null) {
            json.put("countryCode", countryCode);
        }
        if (extras != null) {
            // Each entry becomes a string member of the nested object: a map with key k and value
            // v gives "extras":{"k":"v"}.
            json.put("extras", new JSONObject(extras));
        }
        return json;
    }

    public static final class Builder {
        private String productId;
        private String productType;
        private float price;
        private String priceCurrencyCode;
        private String userId;
        private String developerPayload;
        private String countryCode;
        private Map<String,String> extras;

        @NonNull
        public Builder setProductId(@Nullable String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setProductType(@Nullable String productType) {
            this.productType = productType;
            return this;
        }

        @NonNull
        public Builder setPrice(float price) {
            this.price = price;
            return this;
        }

        @NonNull
        public Builder setPriceCurrencyCode(@Nullable String priceCurrencyCode) {
            this.priceCurrencyCode = priceCurrencyCode;
            return this;
        }

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        @NonNull
        public Builder setCountryCode(@Nullable String countryCode) {
            this.countryCode = countryCode;
            return this;
        }

        @NonNull
        public Builder setExtras(@Nullable Map<String,String> extras) {
            // Copies the map, so changes the caller makes to it after this call are not sent; null
            // clears any earlier extras.
            this.extras = extras == null ? null : new HashMap<>(extras);
            return this;
        }

        @NonNull
        public ReservationParams build() {
            return new ReservationParams(this);
        }
    }
}
