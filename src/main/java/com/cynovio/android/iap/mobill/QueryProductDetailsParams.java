/*
 * Immutable request body with the single flag activated, set through the Builder and always
 * serialized, so an untouched builder gives {"activated":false}.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Query of the app's products registered on the IAP server.
 */
public final class QueryProductDetailsParams {
    /**
     * A primitive with no unset state: false is both the default and an explicit choice.
     */
    private final boolean activated;

    /**
     * Copies the flag at build time; later builder changes do not reach this object.
     */
    private QueryProductDetailsParams(@NonNull Builder builder) {
        this.activated = builder.activated;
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
        json.put("activated", activated);
        return json;
    }

    public static final class Builder {
        private boolean activated;

        @NonNull
        public Builder setActivated(boolean activated) {
            this.activated = activated;
            return this;
        }

        @NonNull
        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(this);
        }
    }
}
