package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of the user's purchases on the IAP server, from the current store or from all stores.
 */
public abstract class QueryPurchasesParams {
    @Nullable
    private final String userId;
    private final boolean queryAllStores;

    QueryPurchasesParams(@NonNull Builder<?> builder) {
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

    /**
     * @param <P> The query built.
     */
    public abstract static class Builder<P extends QueryPurchasesParams> {
        private String userId;
        private boolean queryAllStores;

        @NonNull
        public Builder<P> setUserId(@Nullable String userId) {
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder<P> setQueryAllStores(boolean queryAllStores) {
            this.queryAllStores = queryAllStores;
            return this;
        }

        @NonNull
        public abstract P build();
    }
}
