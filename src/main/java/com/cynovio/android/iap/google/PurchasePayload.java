/*
 * Holds the two values a purchase carries through the store, the server product type and the
 * payment sequence, together with their JSON text. New payloads come from the builder, which
 * writes the JSON. Text read back from a purchase goes through fromJson, which parses it. Both
 * paths end in the private constructor, so every instance has both fields non-null and a JSON
 * string for toJsonString to return.
 */
package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What a purchase carries through the store (as the obfuscated profile id): the server product
 * type and the payment sequence of its reservation, as JSON {"productType":..,"paymentSeq":..}.
 */
public final class PurchasePayload {
    @NonNull
    private final String productType;
    @NonNull
    private final String paymentSequence;
    @NonNull
    private final String json;

    private PurchasePayload(@NonNull String productType, @NonNull String paymentSequence, @NonNull String json) {
        this.productType = productType;
        this.paymentSequence = paymentSequence;
        this.json = json;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Reads a payload written by {@link #toJsonString()}.
     */
    @NonNull
    public static PurchasePayload fromJson(@NonNull String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // getString throws JSONException when either key is absent, so no payload is built that
        // lacks productType or paymentSeq.
        return new PurchasePayload(object.getString("productType"), object.getString("paymentSeq"), json);
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @NonNull
    public String getPaymentSequence() {
        return paymentSequence;
    }

    @NonNull
    public String toJsonString() {
        return json;
    }

    public static final class Builder {
        private String productType;
        private String paymentSequence;

        @NonNull
        public Builder setProductType(@NonNull String productType) {
            this.productType = productType;
            return this;
        }

        @NonNull
        public Builder setPaymentSequence(@NonNull String paymentSequence) {
            this.paymentSequence = paymentSequence;
            return this;
        }

        /**
         * @throws JSONException when a field is missing.
         */
        @NonNull
        public PurchasePayload build() throws JSONException {
            JSONObject object = new JSONObject();
            // On Android's org.json, put with a null value removes the key instead of storing it,
            // so an unset field leaves its key missing and the has check below turns that into an
            // exception; an empty string is stored and passes.
            object.put("productType", productType);
            object.put("paymentSeq", paymentSequence);
            if (!object.has("productType") || !object.has("paymentSeq")) {
                throw new JSONException("Product type and payment sequence are required.");
            }
            return new PurchasePayload(productType, paymentSequence, object.toString());
        }
    }
}
