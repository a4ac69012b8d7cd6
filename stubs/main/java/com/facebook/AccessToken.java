// Stand-in for the Facebook SDK (com.facebook.AccessToken): the user's Facebook token, as the login
// screen's result gave it. There is no server to refresh against, so a refresh keeps the current token.
package com.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;

    public AccessToken(@NonNull String accessToken, @Nullable String applicationId, @NonNull String userId) {
        this.token = accessToken;
        this.applicationId = applicationId;
        this.userId = userId;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @Nullable
    public String getApplicationId() {
        return applicationId;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    @Nullable
    public static synchronized AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Kept only in memory here, while the real SDK also caches the token on disk.
     */
    public static synchronized void setCurrentAccessToken(@Nullable AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /**
     * Calls back at once on the calling thread, while the real SDK first sends a refresh request.
     */
    public static void refreshCurrentAccessTokenAsync(@Nullable AccessTokenRefreshCallback callback) {
        AccessToken current = getCurrentAccessToken();
        if (callback == null) {
            return;
        }
        if (current == null) {
            callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
        } else {
            callback.OnTokenRefreshed(current);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(@Nullable AccessToken accessToken);

        void OnTokenRefreshFailed(@Nullable FacebookException exception);
    }
}
