// Stand-in for the Facebook SDK (com.facebook.FacebookSdk): holds the app id, client token and debug
// flag the login uses.
package com.facebook;

import android.content.Context;

import androidx.annotation.Nullable;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile String clientToken;
    private static volatile boolean debugEnabled;
    private static volatile Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }

    @Nullable
    public static String getApplicationId() {
        return applicationId;
    }

    public static void setClientToken(@Nullable String clientToken) {
        FacebookSdk.clientToken = clientToken;
    }

    @Nullable
    public static String getClientToken() {
        return clientToken;
    }

    /**
     * Initializes the SDK; the app id must be set.
     */
    @Deprecated
    public static synchronized void sdkInitialize(Context context) {
        // Unlike the real SDK, this never reads the app id from the manifest metadata, so
        // setApplicationId must come first.
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A Facebook application id must be set before initializing the SDK.");
        }
        applicationContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return applicationContext != null;
    }

    public static String getSdkVersion() {
        return "16.0.0";
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
