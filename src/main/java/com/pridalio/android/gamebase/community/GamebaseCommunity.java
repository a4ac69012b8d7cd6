package com.pridalio.android.gamebase.community;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.WebViewStatic;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.Map;

/**
 * The core's community module: opens the configuration's community page in the SDK's web view.
 */
public class GamebaseCommunity {
    private static final String TAG = "GamebaseCommunity";

    public GamebaseCommunity() {
    }

    /**
     * Opens forcedURL (with additionalURL appended as a path) in the web view. The query gets the
     * additional parameters, the user id when logged in, and the extra data as JSON. The callback
     * is called when the page closes.
     */
    public void openCommunity(@NonNull Activity activity,
                              @Nullable String userId,
                              @NonNull CommunityConfiguration configuration,
                              @Nullable GamebaseCallback callback) {
        String url = buildUrl(userId, configuration);
        Logger.d(TAG, "openCommunity(" + url + ")");
        GamebaseWebViewConfiguration webViewConfiguration = GamebaseWebViewConfiguration.newBuilder()
                .setBackgroundColor(configuration.getBackgroundColor())
                .build();
        WebViewStatic.showWebView(activity, url, webViewConfiguration, callback, null, null);
    }

    @NonNull
    static String buildUrl(@Nullable String userId, @NonNull CommunityConfiguration configuration) {
        Uri.Builder builder = Uri.parse(configuration.getForcedURL()).buildUpon();
        String additionalURL = configuration.getAdditionalURL();
        if (additionalURL != null && !additionalURL.isEmpty()) {
            for (String segment : Uri.parse(additionalURL).getPathSegments()) {
                builder.appendPath(segment);
            }
        }
        for (Map.Entry<String, String> entry : configuration.getAdditionalParameters().entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        if (userId != null && !userId.isEmpty()) {
            builder.appendQueryParameter("userId", userId);
        }
        if (!configuration.getExtraData().isEmpty()) {
            builder.appendQueryParameter("extraData", JsonUtil.toJson(configuration.getExtraData()));
        }
        return builder.build().toString();
    }
}
