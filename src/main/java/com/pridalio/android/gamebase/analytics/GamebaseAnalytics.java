package com.pridalio.android.gamebase.analytics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.AuthCoreService;
import com.pridalio.android.gamebase.CoreProvider;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.protocol.ApiRequest;

/**
 * The core's analytics module. Sends the game's user data and level-ups of the logged-in user
 * to the Gamebase server over the web socket (category "analytics", apiIds "setGameUserData"
 * and "traceLevelUp").
 */
public class GamebaseAnalytics {

    private static final String TAG = "GamebaseAnalytics";

    static final String CATEGORY = "analytics";
    static final String API_SET_GAME_USER_DATA = "setGameUserData";
    static final String API_TRACE_LEVEL_UP = "traceLevelUp";
    static final int CHANNEL = 6;

    /** The last game user data set; its channel/character/class go with each level-up. */
    @Nullable
    private volatile GameUserData gameUserData;

    public GamebaseAnalytics() {
    }

    /**
     * Sends the user's level, channel, character and class for the logged-in user.
     */
    public void setGameUserData(@NonNull GameUserData userData) {
        gameUserData = userData;
        ApiRequest request = newRequest(API_SET_GAME_USER_DATA);
        if (request == null) {
            return;
        }
        request.putPayload("userLevel", userData.userLevel);
        putIfNotNull(request, "channelId", userData.channelId);
        putIfNotNull(request, "characterId", userData.characterId);
        putIfNotNull(request, "classId", userData.classId);
        send(request);
    }

    /**
     * Sends a level-up of the logged-in user, with the channel, character and class of the last
     * game user data set.
     */
    public void traceLevelUp(@NonNull LevelUpData levelUpData) {
        ApiRequest request = newRequest(API_TRACE_LEVEL_UP);
        if (request == null) {
            return;
        }
        request.putPayload("userLevel", levelUpData.userLevel);
        request.putPayload("levelUpTime", levelUpData.levelUpTime);
        GameUserData userData = gameUserData;
        if (userData != null) {
            putIfNotNull(request, "channelId", userData.channelId);
            putIfNotNull(request, "characterId", userData.characterId);
            putIfNotNull(request, "classId", userData.classId);
        }
        send(request);
    }

    /**
     * Builds a request for the logged-in user, or returns null (with a warning) when no user is
     * logged in.
     */
    @Nullable
    private ApiRequest newRequest(@NonNull String apiId) {
        AuthCoreService authService = CoreProvider.getInstance().getAuthCoreService();
        String userId = authService != null ? authService.getUserID() : null;
        if (userId == null || userId.isEmpty()) {
            Logger.w(TAG, apiId + "() : Not logged in.");
            return null;
        }
        ApiRequest request = new ApiRequest(CATEGORY, apiId,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                authService.getAccessToken(), CHANNEL);
        request.putParameter("userId", userId);
        return request;
    }

    private static void putIfNotNull(@NonNull ApiRequest request, @NonNull String key, @Nullable Object value) {
        if (value != null) {
            request.putPayload(key, value);
        }
    }

    private static void send(@NonNull final ApiRequest request) {
        GamebaseWebSocket webSocket = CoreProvider.getInstance().getWebSocket();
        if (webSocket == null) {
            Logger.w(TAG, request.apiId() + "() : The web socket is not ready.");
            return;
        }
        webSocket.request(request, (webSocketRequest, response, exception) -> {
            if (exception != null) {
                Logger.w(TAG, request.apiId() + "() failed: " + exception.getMessage());
            } else if (response == null || !response.isSuccess()) {
                Logger.w(TAG, request.apiId() + "() failed: "
                        + (response != null ? response.getErrorDescription() : "response is null"));
            } else {
                Logger.d(TAG, request.apiId() + "() succeeded.");
            }
        });
    }
}
