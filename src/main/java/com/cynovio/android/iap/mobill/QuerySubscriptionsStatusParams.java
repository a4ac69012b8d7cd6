/*
 * Immutable request body with an optional user id and a flag for expired subscriptions, filled
 * through the Builder. toJson leaves userId out when it is null but always writes the flag, so a
 * builder given only setIncludeExpiredSubscriptions(true) yields
 * {"includeExpiredSubscriptions":true}.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of the user's subscription statuses.
 */
public final class QuerySubscriptionsStatusParams {
    @Nullable
    private final String userId;
    /**
     * Defaults to false when the setter is never called.
     */
    private final boolean includeExpiredSubscriptions;

    /**
     * Reads the builder once, so changes made to it after build are not seen here.
     */
    private QuerySubscriptionsStatusParams(@NonNull Builder builder) {
        this.userId = builder.userId;
        this.includeExpiredSubscriptions = builder.includeExpiredSubscriptions;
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
        if (userId != null) {
            json.put("userId", userId);
        }
        json.put("includeExpiredSubscriptions", includeExpiredSubscriptions);
        return json;
    }

    public static final class Builder {
        private String userId;
        private boolean includeExpiredSubscriptions;

        @NonNull
        public Builder setUserId(@Nullable String userId) {
            // Null is accepted and drops userId from the body.
            this.userId = userId;
            return this;
        }

        @NonNull
        public Builder setIncludeExpiredSubscriptions(boolean includeExpiredSubscriptions) {
            this.includeExpiredSubscriptions = includeExpiredSubscriptions;
            return this;
        }

        @NonNull
        public QuerySubscriptionsStatusParams build() {
            return new QuerySubscriptionsStatusParams(this);
        }
    }
}
