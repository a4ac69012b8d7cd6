package com.pridalio.android.gamebase.base;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The error type of the SDK: a domain (where it happened), a code and a message, with an optional cause
 * and extra values.
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    private final Map<String, Object> extras = new HashMap<>();

    public GamebaseException(@Nullable String domain, int code, @Nullable String message) {
        super(message);
        this.domain = domain;
        this.code = code;
    }

    public GamebaseException(@Nullable String domain, int code, @Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public GamebaseException(@Nullable String domain, int code, @Nullable Throwable cause) {
        super(cause != null ? cause.getMessage() : null, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    /**
     * Stores an extra value; a null value removes the key.
     */
    public void putExtra(String key, Object value) {
        synchronized (extras) {
            if (value == null) {
                extras.remove(key);
            } else {
                extras.put(key, value);
            }
        }
    }

    @Nullable
    public Object getExtra(String key) {
        synchronized (extras) {
            return extras.get(key);
        }
    }

    /**
     * Returns the extra value as a string (maps and lists as JSON), or null when absent.
     */
    @Nullable
    public String getExtraString(String key) {
        Object value = getExtra(key);
        if (value == null) {
            return null;
        }
        if (value instanceof String) {
            return (String) value;
        }
        return JsonUtil.toJson(value);
    }

    /**
     * JSON form: {domain, code, message, extras?, error? (the cause, nested)}.
     */
    public String toJsonString() {
        return toJSONObject().toString();
    }

    JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("code", code);
            json.put("message", getMessage());
            synchronized (extras) {
                if (!extras.isEmpty()) {
                    json.put("extras", new JSONObject(JsonUtil.toJson(extras)));
                }
            }
            Throwable cause = getCause();
            if (cause instanceof GamebaseException) {
                json.put("error", ((GamebaseException) cause).toJSONObject());
            } else if (cause != null) {
                JSONObject causeJson = new JSONObject();
                causeJson.put("domain", cause.getClass().getName());
                causeJson.put("message", cause.getMessage());
                json.put("error", causeJson);
            }
        } catch (Exception ignored) {
        }
        return json;
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
