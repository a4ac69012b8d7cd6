/*
 * Holds what a purchase flow should buy: a required product id, an optional developer payload and
 * string extras. It is made through a Builder that drops null extras and refuses a missing or
 * empty product id.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * What to buy: the product id, the developer payload and extras echoed back in the purchase.
 */
public final class IapPurchaseFlowParams {
    @NonNull
    private final String productId;
    @Nullable
    private final String developerPayload;
    @NonNull
    private final Map<String, String> extras;

    private IapPurchaseFlowParams(@NonNull String productId, @Nullable String developerPayload,
                                  @NonNull Map<String, String> extras) {
        this.productId = productId;
        this.developerPayload = developerPayload;
        // Callers of getExtras get a read-only view, so put and remove on it throw
        // UnsupportedOperationException.
        this.extras = Collections.unmodifiableMap(extras);
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @Nullable
    public String getDeveloperPayload() {
        return developerPayload;
    }

    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }

    public static final class Builder {
        private String productId;
        private String developerPayload;
        /**
         * Entries are kept in a HashMap, so extras come back in no fixed order and a repeated key
         * keeps its last value.
         */
        private final Map<String, String> extras = new HashMap<>();

        @NonNull
        public Builder setProductId(@NonNull String productId) {
            this.productId = productId;
            return this;
        }

        @NonNull
        public Builder setDeveloperPayload(@Nullable String developerPayload) {
            this.developerPayload = developerPayload;
            return this;
        }

        /**
         * Adds an extra; a null value leaves the extra out.
         */
        @NonNull
        public Builder putExtra(@NonNull String key, @Nullable String value) {
            // Skipping null keeps every stored value non-null, e.g. putExtra("a", null) after
            // putExtra("a", "1") leaves "1" in place.
            if (value != null) {
                extras.put(key, value);
            }
            return this;
        }

        @NonNull
        public IapPurchaseFlowParams build() {
            // Only the product id is checked, so a null payload and no extras are both allowed.
            if (productId == null || productId.isEmpty()) {
                throw new IllegalArgumentException("Product ID cannot be null or empty.");
            }
            return new IapPurchaseFlowParams(productId, developerPayload, extras);
        }
    }
}
