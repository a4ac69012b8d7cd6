package com.pridalio.android.gamebase.protocol;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.guest.ResponseErrorFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/**
 * A message from the game-platform server. A response:
 * {"header":{"transactionId","isSuccessful","resultCode","resultMessage","traceError":{..}}, ...body};
 * the body is every top-level key but "header". A server push has no transactionId and carries
 * pushId, pushEventName, type, queueName, expectAck, silentPush, message, isDurable, userData and
 * platform (at the top level or in the header).
 */
public class ApiResponse {
    private final String rawMessage;
    private final JSONObject json;
    private final JSONObject header;

    public ApiResponse(@NonNull String rawMessage) throws JSONException {
        this.rawMessage = rawMessage;
        this.json = new JSONObject(rawMessage);
        JSONObject h = json.optJSONObject("header");
        this.header = h != null ? h : new JSONObject();
    }

    /**
     * The transaction id of the request this answers, or null for a server push.
     */
    @Nullable
    public Long getTransactionId() {
        if (!header.has("transactionId") || header.isNull("transactionId")) {
            return null;
        }
        return header.optLong("transactionId");
    }

    public boolean isServerPush() {
        return getTransactionId() == null && pushId() != null;
    }

    public boolean isSuccess() {
        return header.optBoolean("isSuccessful", false);
    }

    public int getResultCode() {
        return header.optInt("resultCode", isSuccess() ? 0 : -1);
    }

    @Nullable
    public String getResultMessage() {
        return header.isNull("resultMessage") ? null : header.optString("resultMessage");
    }

    /**
     * The body (all top-level keys except "header") as JSON text.
     */
    @NonNull
    public String getBody() {
        JSONObject body = new JSONObject();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!"header".equals(key)) {
                try {
                    body.put(key, json.opt(key));
                } catch (JSONException ignored) {
                }
            }
        }
        return body.toString();
    }

    /**
     * The whole message as JSON text.
     */
    @NonNull
    public String getJsonString() {
        return rawMessage;
    }

    public String rawMessage() {
        return rawMessage;
    }

    /**
     * The body as a map.
     */
    @Nullable
    public Object getResult() {
        return JsonUtil.toMap(getBody());
    }

    /**
     * "code(message)" with the trace error when there is one; for logs.
     */
    @NonNull
    public String getErrorDescription() {
        StringBuilder sb = new StringBuilder();
        sb.append("resultCode: ").append(getResultCode())
                .append(", resultMessage: ").append(getResultMessage());
        JSONObject traceError = header.optJSONObject("traceError");
        if (traceError != null) {
            sb.append(", traceError: ").append(traceError);
        }
        return sb.toString();
    }

    /**
     * The header's traceError {throwPoint, resultCode, resultMessage, traceError{..}} as a map, or null.
     */
    @Nullable
    public Map<String, Object> getTraceError() {
        JSONObject traceError = header.optJSONObject("traceError");
        if (traceError == null) {
            traceError = json.optJSONObject("traceError");
        }
        return traceError == null ? null : JsonUtil.toMap(traceError);
    }

    /**
     * The client error for this failed response (see ResponseErrorFactory).
     */
    @NonNull
    public GamebaseException createException(String domain, String api) {
        return ResponseErrorFactory.toClientError(this, domain, api);
    }

    private Object pushValue(String key) {
        if (json.has(key)) {
            return json.opt(key);
        }
        return header.opt(key);
    }

    @Nullable
    private String pushString(String key) {
        Object value = pushValue(key);
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        return value.toString();
    }

    private boolean pushBoolean(String key) {
        Object value = pushValue(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && "true".equalsIgnoreCase(value.toString());
    }

    @Nullable
    public String pushId() {
        return pushString("pushId");
    }

    @Nullable
    public String pushEventName() {
        return pushString("pushEventName");
    }

    @Nullable
    public String type() {
        return pushString("type");
    }

    @Nullable
    public String queueName() {
        return pushString("queueName");
    }

    public boolean expectAck() {
        return pushBoolean("expectAck");
    }

    public boolean silentPush() {
        return pushBoolean("silentPush");
    }

    /**
     * Whether the push is a message to be shown to the user.
     */
    public boolean message() {
        return pushBoolean("message");
    }

    public boolean isDurable() {
        return pushBoolean("isDurable");
    }

    /**
     * The push's user data as text (JSON text when it is an object).
     */
    @Nullable
    public String userData() {
        return pushString("userData");
    }

    @Nullable
    public String platform() {
        return pushString("platform");
    }

    @Override
    public String toString() {
        return rawMessage;
    }
}
