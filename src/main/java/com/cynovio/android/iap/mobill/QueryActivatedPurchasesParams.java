package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of the user's activated (subscription) purchases.
 */
public final class QueryActivatedPurchasesParams {
    @Nullable
    private final String userId;
    private final boolean queryAllStores;

    private QueryActivatedPurchasesParams(@NonNull Builder builder) {
        this.userId = builder.userId;
        this.queryAllStores = builder.queryAllStores;
    }

    /**
     * The request body sent to the IAP server.
     */
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (userId != null) {
            json.put("userId", userId);
        }
        json.put("queryAllStores", queryAllStores);
        return json;
    }

    public static final class Builder {
        private String userId;
        private boolean queryAllStores;

        public Builder() {
        }

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setQueryAllStores(boolean queryAllStores) {
            this.queryAllStores = queryAllStores;
            return this;
        }

        @NonNull
        public QueryActivatedPurchasesParams build() {
            return new QueryActivatedPurchasesParams(this);
        }
    }
}
