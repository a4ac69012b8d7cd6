/*
 * Immutable request body for a purchase status change, filled through a Builder whose values are
 * copied when build is called. toJson writes a key only for a non-null value, so a builder given
 * just setPurchaseStatus("VERIFY_COMPLETED") yields {"purchaseStatus":"VERIFY_COMPLETED"} and an
 * empty builder yields {}.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the IAP server to change a purchase's status (e.g. VERIFY_COMPLETED).
 */
public final class ChangeStatusParams {
    @Nullable
    private final String accessToken;
    @Nullable
    private final String purchaseStatus;

    /**
     * Copies the builder's current values, so changing the builder afterwards leaves this object
     * as it was.
     */
    private ChangeStatusParams(@NonNull Builder builder) {
        this.accessToken = builder.accessToken;
        this.purchaseStatus = builder.purchaseStatus;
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
        if (accessToken != null) {
            json.put("accessToken", accessToken);
        }
        if (purchaseStatus != null) {
            json.put("purchaseStatus", purchaseStatus);
        }
        return json;
    }

    public static final class Builder {
        private String accessToken;
        private String purchaseStatus;

        @NonNull
        public Builder setAccessToken(@Nullable String accessToken) {
            // Null clears an earlier value and leaves accessToken out of the JSON.
            this.accessToken = accessToken;
            return this;
        }

        @NonNull
        public Builder setPurchaseStatus(@Nullable String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
            return this;
        }

        @NonNull
        public ChangeStatusParams build() {
            return new ChangeStatusParams(this);
        }
    }
}
