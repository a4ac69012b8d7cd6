/*
 * Builds the launching request from app and device details in GamebaseSystemInfo, sends it over a
 * GamebaseWebSocket, and turns the reply into a LaunchingInfo or a GamebaseException for the
 * caller. newLaunchingRequest only assembles the request, and requestLaunchingInfo calls it, then
 * checks the outcome in a fixed order: transport exception, missing response, server failure,
 * parse failure, empty result. Each branch calls the callback once and returns, with exactly one
 * of its two arguments non-null.
 */
package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.protocol.ApiRequest;

/**
 * The launching request: category "launching", apiId "getLaunchingInfo", the app and device fields as
 * parameters. The response body is the {@link LaunchingInfo} JSON.
 */
public final class CoreLaunching {
    private static final String TAG = "CoreLaunching";
    private static final String DOMAIN = "com.pridalio.android.gamebase.launching.GamebaseLaunching";
    static final String CATEGORY = "launching";
    static final String API_GET_LAUNCHING_INFO = "getLaunchingInfo";
    static final int CHANNEL = 1;
    /** INVALID_JSON_FORMAT */
    private static final int INVALID_JSON_FORMAT = 4;
    /** Unknown error: no response and no error. */
    private static final int UNKNOWN_ERROR = 999;

    /**
     * Gets a fresh launching status (or the error that stopped the request).
     */
    public interface LaunchingStatusCallback {
        void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception);
    }

    /**
     * Static-only holder, so instances are never made.
     */
    private CoreLaunching() {
    }

    /**
     * Builds the launching request; the user's id and token go along when a user is logged in.
     */
    static ApiRequest newLaunchingRequest(@Nullable String userId, @Nullable String accessToken) {
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        // The access token goes into the request itself and may be null; the app id is sent both
        // here and as the "appId" parameter below.
        ApiRequest request = new ApiRequest(CATEGORY, API_GET_LAUNCHING_INFO, info.getServerApiVersion(),
                info.getAppId(), accessToken, CHANNEL);
        request.putParameter("appId", info.getAppId());
        request.putParameter("clientVersion", info.getAppVersion());
        request.putParameter("storeCode", info.getStoreCode());
        request.putParameter("zoneType", info.getZoneType());
        request.putParameter("osCode", info.getOsCodeForGamebaseServer());
        request.putParameter("osVersion", info.getOsVersion());
        request.putParameter("deviceModel", info.getDeviceModel());
        request.putParameter("deviceKey", info.getDeviceKey());
        request.putParameter("deviceCountryCode", info.getCountryCodeOfDevice());
        request.putParameter("usimCountryCode", info.getCountryCodeOfUSIM());
        request.putParameter("deviceLanguage", info.getDeviceLanguageCode());
        request.putParameter("displayLanguage", info.getDisplayLanguageCode());
        request.putParameter("network", info.getNetworkName());
        request.putParameter("telecom", info.getCarrierName());
        request.putParameter("sdkVersion", info.getSDKVersion());
        // A null or empty userId leaves the parameter out entirely rather than sending an empty
        // value.
        if (userId != null && !userId.isEmpty()) {
            request.putParameter("userId", userId);
        }
        return request;
    }

    /**
     * Sends the launching request and gives the parsed launching information or the error.
     */
    static void requestLaunchingInfo(@NonNull GamebaseWebSocket webSocket, @Nullable String userId,
                                     @Nullable String accessToken,
                                     @NonNull final GamebaseDataCallback<LaunchingInfo> callback) {
        webSocket.request(newLaunchingRequest(userId, accessToken), (request, response, exception) -> {
            // The exception is checked first, so a failed send never reaches the response checks
            // below.
            if (exception != null) {
                Logger.w(TAG, "getLaunchingInfo failed: " + exception.getMessage());
                callback.onCallback(null, exception);
                return;
            }
            if (response == null) {
                // Neither an exception nor a response arrived, so there is no cause to pass on;
                // the error carries code 999 and an explanatory message.
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, UNKNOWN_ERROR, "response is null"));
                return;
            }
            if (!response.isSuccess()) {
                Logger.w(TAG, "getLaunchingInfo failed (" + response.getErrorDescription() + ")");
                // The server answered but reported failure; the exception is built from that
                // response with this domain and the API id.
                callback.onCallback(null, response.createException(DOMAIN, API_GET_LAUNCHING_INFO));
                return;
            }
            LaunchingInfo launchingInfo;
            // Any exception thrown while parsing, not only malformed JSON, becomes code 4 with the
            // thrown exception kept as its cause.
            try {
                launchingInfo = ValueObject.fromJson(response.getBody(), LaunchingInfo.class);
            } catch (Exception e) {
                callback.onCallback(null, GamebaseError.newError(DOMAIN, INVALID_JSON_FORMAT, e));
                return;
            }
            // A parse that returns null without throwing gets the same code 4, but with a message
            // instead of a cause, so callers never receive a null LaunchingInfo with a null error.
            if (launchingInfo == null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_JSON_FORMAT, "empty launching body"));
                return;
            }
            // Only reached when every check above passed, which makes this the single success
            // path.
            callback.onCallback(launchingInfo, null);
        });
    }
}
