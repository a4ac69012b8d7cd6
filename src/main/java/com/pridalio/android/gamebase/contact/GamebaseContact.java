package com.pridalio.android.gamebase.contact;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.CoreProvider;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.WebViewStatic;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.imagenotice.ContactUrlHelperKt;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Map;

/**
 * The core's customer-service module. The page address and its type come from the launching
 * info's customer-service settings; the query is built by ContactUrlHelper.
 */
public class GamebaseContact {
    private static final String TAG = "GamebaseContact";
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseContact";
    /** The launching info gives no usable customer-service URL or type. */
    public static final int UI_CONTACT_FAIL_INVALID_URL = 6911;
    private static final int NOT_LOGGED_IN = 2;

    public GamebaseContact() {
    }

    /**
     * Builds the customer-service URL: CUSTOM pages as the launching info gives them; GAMEBASE and
     * TOAST pages need a logged-in user, whose id and access token are added to the query
     * (GAMEBASE also gets the device parameters and the configuration's extra data).
     */
    public void requestContactUrl(@NonNull ContactConfiguration configuration,
                                  @NonNull GamebaseDataCallback<String> callback) {
        LaunchingInfo launchingInfo = CoreProvider.getInstance().getLaunchingInfo();
        String csUrl = launchingInfo != null ? launchingInfo.getCsUrl() : null;
        String csType = launchingInfo != null ? launchingInfo.getCsType() : null;
        if (csUrl == null || csUrl.isEmpty()) {
            Logger.w(TAG, "requestContactURL() : customer service url is empty");
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                    UI_CONTACT_FAIL_INVALID_URL, "The customer service url is empty."));
            return;
        }
        if (ContactUrlType.CUSTOM.name().equals(csType)) {
            callback.onCallback(csUrl, null);
            return;
        }

        String userId = Gamebase.getUserID();
        String accessToken = Gamebase.getAccessToken();
        if (!ContactUrlHelperKt.isRequestValid(csType, userId, accessToken)) {
            boolean needsLogin = ContactUrlType.GAMEBASE.name().equals(csType)
                    || ContactUrlType.TOAST.name().equals(csType);
            callback.onCallback(null, needsLogin
                    ? GamebaseError.newErrorWithAppendMessage(DOMAIN, NOT_LOGGED_IN,
                            "requestContactURL() : the user is not logged in.")
                    : GamebaseError.newErrorWithAppendMessage(DOMAIN, UI_CONTACT_FAIL_INVALID_URL,
                            "Invalid csType : \"" + csType + "\""));
            return;
        }

        Map<String, String> params = ContactUrlHelperKt.buildContactParams(csType,
                GamebaseSystemInfo.getInstance(), configuration);
        params.put("userId", ContactUrlHelperKt.encodeUrlParam(userId));
        params.put("accessToken", ContactUrlHelperKt.encodeUrlParam(accessToken));
        callback.onCallback(appendQuery(csUrl, params), null);
    }

    /**
     * Opens the customer-service page in the SDK's web view; the callback is called when it
     * closes, or with the error that kept it from opening.
     */
    public void openContact(@NonNull final Activity activity,
                            @NonNull ContactConfiguration configuration,
                            @Nullable final GamebaseCallback callback) {
        requestContactUrl(configuration, (url, exception) -> {
            if (url == null || exception != null) {
                if (callback != null) {
                    callback.onCallback(exception);
                }
                return;
            }
            WebViewStatic.showWebView(activity, url, null, callback, null, null);
        });
    }

    /** Adds the already encoded params to the url's query. */
    @NonNull
    static String appendQuery(@NonNull String url, @NonNull Map<String, String> params) {
        if (params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        boolean hasQuery = Uri.parse(url).getQuery() != null;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(hasQuery ? '&' : '?').append(entry.getKey()).append('=').append(entry.getValue());
            hasQuery = true;
        }
        return builder.toString();
    }
}
