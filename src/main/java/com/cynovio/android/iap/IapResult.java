package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outcome of an IAP operation: code 0 is success, any other code a failure. Store codes follow the
 * billing response codes (1 user canceled, 2 service unavailable, ..., -2 not supported), server
 * codes are passed through as the IAP server sends them (104, 106, ...), and the SDK's own codes are
 * listed in {@link IapExceptions}.
 */
public class IapResult {
    public static final int SUCCESS = 0;

    private final int code;
    @NonNull
    private final String message;
    @Nullable
    private final Throwable cause;

    public IapResult(int code, @NonNull String message) {
        this(code, message, null);
    }

    public IapResult(int code, @NonNull String message, @Nullable Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @Nullable
    public Throwable getCause() {
        return cause;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @NonNull
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            if (cause != null) {
                json.put("cause", cause.toString());
            }
        } catch (JSONException ignored) {
            // put with plain values does not fail
        }
        return json;
    }

    @NonNull
    public String toJsonPrettyString() {
        try {
            return toJsonObject().toString(4);
        } catch (JSONException e) {
            return toJsonObject().toString();
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "IapResult: " + toJsonObject();
    }
}
