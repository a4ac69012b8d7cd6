/*
 * Immutable event record for the IAP server, filled through a Builder and serialized by toJson.
 * All seven text fields are optional and a key appears only when its value is non-null, while
 * occurredTime is a primitive that is always written, as 0 when never set. A builder given only
 * setStoreCode("S") therefore serializes to {"storeCode":"S","occurredTime":0}.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase transaction event for the IAP server's event log.
 */
public final class PurchaseEventParams {
    @Nullable
    private final String storeCode;
    @Nullable
    private final String category;
    @Nullable
    private final String paymentSeq;
    @Nullable
    private final String stepCode;
    @Nullable
    private final String status;
    @Nullable
    private final String message;
    @Nullable
    private final String receipt;
    /**
     * No null state: an unset time stays 0 and can't be told apart from a time explicitly set to
     * 0.
     */
    private final long occurredTime;

    /**
     * Takes a snapshot of the builder, so one builder can produce several events, each keeping the
     * values set at its own build and unaffected by later setter calls.
     */
    private PurchaseEventParams(@NonNull Builder builder) {
        this.storeCode = builder.storeCode;
        this.category = builder.category;
        this.paymentSeq = builder.paymentSeq;
        this.stepCode = builder.stepCode;
        this.status = builder.status;
        this.message = builder.message;
        this.receipt = builder.receipt;
        this.occurredTime = builder.occurredTime;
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
        if (storeCode != null) {
            json.put("storeCode", storeCode);
        }
        if (category != null) {
            json.put("category", category);
        }
        if (paymentSeq != null) {
            json.put("paymentSeq", paymentSeq);
        }
        if (stepCode != null) {
            json.put("stepCode", stepCode);
        }
        if (status != null) {
            json.put("status", status);
        }
        if (message != null) {
            json.put("message", message);
        }
        if (receipt != null) {
            json.put("receipt", receipt);
        }
        json.put("occurredTime", occurredTime);
        return json;
    }

    /**
     * Mutable and reusable; every setter returns the same builder for chaining and accepts null,
     * which removes that key from the JSON.
     */
    public static final class Builder {
        private String storeCode;
        private String category;
        private String paymentSeq;
        private String stepCode;
        private String status;
        private String message;
        private String receipt;
        private long occurredTime;

        @NonNull
        public Builder setStoreCode(@Nullable String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setCategory(@Nullable String category) {
            this.category = category;
            return this;
        }

        @NonNull
        public Builder setPaymentSeq(@Nullable String paymentSeq) {
            this.paymentSeq = paymentSeq;
            return this;
        }

        @NonNull
        public Builder setStepCode(@Nullable String stepCode) {
            this.stepCode = stepCode;
            return this;
        }

        @NonNull
        public Builder setStatus(@Nullable String status) {
            this.status = status;
            return this;
        }

        @NonNull
        public Builder setMessage(@Nullable String message) {
            this.message = message;
            return this;
        }

        @NonNull
        public Builder setReceipt(@Nullable String receipt) {
            this.receipt = receipt;
            return this;
        }

        @NonNull
        public Builder setOccurredTime(long occurredTime) {
            // The value is passed through as given; nothing here checks its range or unit.
            this.occurredTime = occurredTime;
            return this;
        }

        @NonNull
        public PurchaseEventParams build() {
            return new PurchaseEventParams(this);
        }
    }
}
