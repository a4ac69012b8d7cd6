/*
 * Registers this device with a push server and passes incoming push data to the app. The device
 * token is a random UUID made once and kept in shared preferences. registerToken and
 * queryTokenInfo read the token and the server URL on the caller's thread, then queue the HTTP
 * work on one shared background thread, so requests run one at a time in order. Both build a
 * PushResult from the JSON reply through call and toResult and give it to their callback on that
 * thread. handleMessage runs on the caller's thread and hands the parsed message to the listener
 * set by setOnReceiveMessageListener, then to the notification code.
 */
package com.cynovio.android.push;

import com.cynovio.android.util.TextUtil;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.push.listener.OnReceiveMessageListener;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.CynoVioNotification;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Registers this device's push token with the push server and hands received messages to the
 * app.
 * <p>
 * The server's base URL is the application meta-data {@link #META_SERVER_URL}. Calls (JSON):
 * <ul>
 * <li>{@code POST <base>/push/v1/tokens} with {"appKey","userId","pushType","token",
 * "isNotificationAgreement","isAdAgreement","isNightAdAgreement","country","language","timezone"}
 * answered by {"isSuccessful","resultCode","resultMessage"};</li>
 * <li>{@code GET <base>/push/v1/tokens?appKey=..&token=..} answered by the same header fields
 * plus "tokenInfo": {the fields above + "registeredDateTime"}.</li>
 * </ul>
 * Callbacks run on the SDK's worker thread.
 */
public final class CynoVioPush {

    private static final String TAG = "CynoVioPush";

    /** Meta-data key of the push server's base URL. */
    public static final String META_SERVER_URL = "com.cynovio.android.push.server_url";
    /** The push type this SDK registers. */
    public static final String PUSH_TYPE = "FCM";

    private static final String PATH_TOKENS = "/push/v1/tokens";
    private static final String PREFS_NAME = "com.cynovio.android.push";
    private static final String PREF_TOKEN = "token";
    /**
     * Applied separately to connecting and to each read.
     */
    private static final int TIMEOUT_MILLIS = 10000;
    /** Result code of a failure before the server answered. */
    public static final int CODE_NETWORK_ERROR = -1;

    /**
     * Uses a single thread, so queued register and query requests run one after another in the
     * order they were made, and all their callbacks run on it.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    @Nullable
    private static volatile OnReceiveMessageListener sOnReceiveMessageListener;

    private CynoVioPush() {
    }

    public interface RegisterTokenCallback {
        void onRegister(@NonNull PushResult result, @Nullable String token);
    }

    public interface QueryTokenInfoCallback {
        void onQuery(@NonNull PushResult result, @Nullable TokenInfo tokenInfo);
    }

    public static void setOnReceiveMessageListener(@Nullable OnReceiveMessageListener listener) {
        sOnReceiveMessageListener = listener;
    }

    /**
     * Returns this device's push token, made once and kept in the app's preferences.
     */
    @NonNull
    public static synchronized String getToken(@NonNull Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(PREF_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_TOKEN, token).apply();
        }
        return token;
    }

    /**
     * Registers (or updates) this device's token for the user with the given agreement.
     *
     * @param language the language notifications are sent in; null = the device language
     */
    public static void registerToken(@NonNull Context context, @NonNull final String appKey,
                                     @NonNull final String userId, @NonNull final PushAgreement agreement,
                                     @Nullable final String language,
                                     @NonNull final RegisterTokenCallback callback) {
        // The token and server URL are read here, before queuing, so the background task only uses
        // these captured values. A missing URL is not detected until call runs.
        CynoVioSdk.initialize(context);
        final String token = getToken(context);
        final String serverUrl = CynoVioSdk.getMetaData(context, META_SERVER_URL);
        sExecutor.execute(() -> {
            PushResult result;
            try {
                JSONObject body = new JSONObject();
                body.put("appKey", appKey);
                body.put("userId", userId);
                body.put("pushType", PUSH_TYPE);
                body.put("token", token);
                body.put("isNotificationAgreement", agreement.isNotificationAgreement());
                body.put("isAdAgreement", agreement.isAdAgreement());
                body.put("isNightAdAgreement", agreement.isNightAdAgreement());
                body.put("country", Locale.getDefault().getCountry());
                // A null language falls back to the device language, while country and time zone
                // always come from the device defaults.
                body.put("language", language != null ? language : Locale.getDefault().getLanguage());
                body.put("timezone", TimeZone.getDefault().getID());
                JSONObject response = call(serverUrl, "POST", PATH_TOKENS, body);
                result = toResult(response);
            } catch (IOException | JSONException e) {
                CynoVioLog.w(TAG, "registerToken failed: " + e.getMessage());
                // Any I/O or JSON failure, including a missing server URL, becomes a failed result
                // with CODE_NETWORK_ERROR and the exception's message.
                result = new PushResult(false, CODE_NETWORK_ERROR, e.getMessage());
            }
            // The token is handed back only on success; a failed registration gives null.
            callback.onRegister(result, result.isSuccess() ? token : null);
        });
    }

    /**
     * Asks the push server for this device's token registration.
     */
    public static void queryTokenInfo(@NonNull Context context, @NonNull final String appKey,
                                      @NonNull final QueryTokenInfoCallback callback) {
        CynoVioSdk.initialize(context);
        final String token = getToken(context);
        final String serverUrl = CynoVioSdk.getMetaData(context, META_SERVER_URL);
        sExecutor.execute(() -> {
            PushResult result;
            TokenInfo tokenInfo = null;
            try {
                // Both values are URL-encoded so that characters such as '&' in the app key cannot
                // break the query string.
                String path = PATH_TOKENS + "?appKey=" + Uri.encode(appKey) + "&token=" + Uri.encode(token);
                JSONObject response = call(serverUrl, "GET", path, null);
                result = toResult(response);
                JSONObject info = response.optJSONObject("tokenInfo");
                // A reply that reports success but lacks tokenInfo is turned into a failure that
                // keeps the server's code. As a result, the callback never sees success together
                // with a null TokenInfo.
                if (result.isSuccess() && info != null) {
                    tokenInfo = new TokenInfo(
                            info.optString("pushType", PUSH_TYPE),
                            info.optString("token", token),
                            optString(info, "userId"),
                            optString(info, "country"),
                            optString(info, "language"),
                            optString(info, "timezone"),
                            optString(info, "registeredDateTime"),
                            new PushAgreement(info.optBoolean("isNotificationAgreement"),
                                    info.optBoolean("isAdAgreement"),
                                    info.optBoolean("isNightAdAgreement")));
                } else if (result.isSuccess()) {
                    result = new PushResult(false, result.getCode(), "The response has no tokenInfo.");
                }
            } catch (IOException | JSONException e) {
                CynoVioLog.w(TAG, "queryTokenInfo failed: " + e.getMessage());
                result = new PushResult(false, CODE_NETWORK_ERROR, e.getMessage());
            }
            callback.onQuery(result, tokenInfo);
        });
    }

    /**
     * Handles a received push (its data fields): passes it to the receive listener and shows it
     * as a notification as the notification options allow. Called by the messaging service.
     */
    public static void handleMessage(@NonNull Context context, @NonNull Map<String, String> data,
                                     boolean isForeground) {
        CynoVioPushMessage message = CynoVioPushMessage.fromData(data);
        // The listener is read once into a local, so the null check and the call use the same
        // listener even if it is replaced in between.
        OnReceiveMessageListener listener = sOnReceiveMessageListener;
        if (listener != null) {
            listener.onReceive(message, isForeground);
        }
        // Runs after the listener, and also when no listener is set.
        CynoVioNotification.notify(context, message, isForeground);
    }

    @Nullable
    private static String optString(@NonNull JSONObject json, @NonNull String key) {
        // isNull is true for a missing key and for JSON null, so both give Java null instead of
        // going through optString's text conversion.
        return json.isNull(key) ? null : json.optString(key, null);
    }

    @NonNull
    private static PushResult toResult(@NonNull JSONObject response) {
        // A reply without isSuccessful counts as a failure. A missing resultCode becomes 0 on
        // success and CODE_NETWORK_ERROR otherwise, so {"isSuccessful":true} gives code 0 with a
        // null message.
        boolean successful = response.optBoolean("isSuccessful", false);
        return new PushResult(successful, response.optInt("resultCode", successful ? 0 : CODE_NETWORK_ERROR),
                response.optString("resultMessage", null));
    }

    @WorkerThread
    @NonNull
    private static JSONObject call(@Nullable String serverUrl, @NonNull String method, @NonNull String path,
                                   @Nullable JSONObject body) throws IOException, JSONException {
        // Thrown as an IOException so that callers report it like a network failure.
        if (serverUrl == null) {
            throw new IOException("The push server URL (meta-data " + META_SERVER_URL + ") is not set.");
        }
        // One trailing slash is dropped so that joining with a path that starts with '/' does not
        // give a double slash.
        String base = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Only the POST call passes a body; the GET query sends none and so never opens the
            // output stream.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // A status of 400 or above is read from the error stream, which can be null when there
            // is no body; that case is read as empty text.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in != null ? TextUtil.readAll(in) : "";
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                JSONObject error = new JSONObject();
                error.put("isSuccessful", false);
                error.put("resultCode", status);
                error.put("resultMessage", "HTTP " + status + " " + text);
                return error;
            }
        } finally {
            // Disconnect runs on every path, including after exceptions, and releases the
            // connection.
            connection.disconnect();
        }
    }

}
