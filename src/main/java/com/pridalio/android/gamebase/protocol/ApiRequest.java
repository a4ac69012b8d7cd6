/*
 * Collects a server request's header values, parameters and payload and writes them as one JSON
 * text with toMessage. Header values are fixed at construction, while parameters and payload fill
 * in through putParameter and put. Each map has its own lock, so puts and toMessage may run on
 * different threads. toJsonValue turns the stored Java values into org.json values on each write,
 * so the same request can be written again with another transaction id.
 */
package com.pridalio.android.gamebase.protocol;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the game-platform server. On the wire (one JSON text frame):
 * {"header":{"transactionId","category","apiId","serverApiVersion","appId","accessToken","channel"},
 * "parameters":{..},"payload":{..}}. The transaction id is given by the web-socket client when it sends.
 */
public class ApiRequest {
    private final String category;
    private final String apiId;
    private final String serverApiVersion;
    private final String appId;
    @Nullable
    private final String accessToken;
    private final int channel;
    /**
     * LinkedHashMaps keep put order in the written JSON, and a repeated key replaces its value.
     */
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private final Map<String, Object> payload = new LinkedHashMap<>();

    public ApiRequest(String category, String apiId, String serverApiVersion, String appId,
                      @Nullable String accessToken, int channel) {
        this.category = category;
        this.apiId = apiId;
        this.serverApiVersion = serverApiVersion;
        this.appId = appId;
        this.accessToken = accessToken;
        this.channel = channel;
    }

    public String apiId() {
        return apiId;
    }

    public String category() {
        return category;
    }

    /**
     * Sets a value in "parameters".
     */
    public void putParameter(String key, @Nullable Object value) {
        // Locks the map itself, the same lock toMessage takes while converting it.
        synchronized (parameters) {
            parameters.put(key, value);
        }
    }

    /**
     * Sets a value in "payload".
     */
    public void put(String key, @Nullable Object value) {
        synchronized (payload) {
            payload.put(key, value);
        }
    }

    /**
     * Same as {@link #put(String, Object)}.
     */
    public void putPayload(String key, @Nullable Object value) {
        // Puts into the same payload map as put.
        put(key, value);
    }

    /**
     * Builds the frame text with the given transaction id.
     */
    public String toMessage(long transactionId) {
        // Each call builds new JSON, so values put afterwards appear in the next message.
        try {
            JSONObject header = new JSONObject();
            header.put("transactionId", transactionId);
            header.put("category", category);
            header.put("apiId", apiId);
            header.put("serverApiVersion", serverApiVersion);
            header.put("appId", appId);
            // A null token is written as JSON null, so the header always has the key.
            header.put("accessToken", accessToken == null ? JSONObject.NULL : accessToken);
            header.put("channel", channel);

            JSONObject message = new JSONObject();
            message.put("header", header);
            // Conversion runs under the lock, so a put during writing cannot change the map
            // mid-loop.
            synchronized (parameters) {
                message.put("parameters", toJsonValue(parameters));
            }
            synchronized (payload) {
                message.put("payload", toJsonValue(payload));
            }
            return message.toString();
        } catch (JSONException e) {
            // A JSONException, e.g. from a NaN or infinite double that org.json refuses, is
            // rethrown unchecked along with the api id.
            throw new IllegalArgumentException("Request '" + apiId + "' cannot be written as JSON.", e);
        }
    }

    /**
     * Converts a Java value to an org.json value: maps, collections and arrays recursively, other
     * objects through their Gson JSON form.
     */
    static Object toJsonValue(@Nullable Object value) throws JSONException {
        // Checked first so Java null and JSON null both write as null.
        if (value == null || value == JSONObject.NULL) {
            return JSONObject.NULL;
        }
        // Values that org.json already handles pass through unchanged.
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        // Characters and enums are written as their toString text, e.g. an enum constant A becomes
        // "A" unless it overrides toString.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Map) {
            JSONObject json = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Keys become strings through String.valueOf, so a null key becomes "null", and
                // keys with the same text overwrite each other in iteration order.
                json.put(String.valueOf(entry.getKey()), toJsonValue(entry.getValue()));
            }
            return json;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        // Reflection covers primitive arrays too, so an int[] {1, 2} becomes [1,2].
        if (value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                array.put(toJsonValue(Array.get(value, i)));
            }
            return array;
        }
        // Any other object is serialized by JsonUtil and parsed back, giving a JSONObject, a
        // JSONArray or a plain value.
        return new JSONTokener(JsonUtil.toJson(value)).nextValue();
    }

    @Override
    public String toString() {
        // Writes the message with transaction id 0.
        return toMessage(0);
    }
}
