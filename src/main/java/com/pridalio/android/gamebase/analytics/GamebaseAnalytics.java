package com.pridalio.android.gamebase.analytics;

import android.util.Pair;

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

import java.util.Objects;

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

    /**
     * The last game user data set, with the id of the user who set it; its channel/character/class
     * go with that user's level-ups.
     */
    @Nullable
    private volatile Pair<String, GameUserData> gameUserData;

    public GamebaseAnalytics() {
    }

    /**
     * Sends the user's level, channel, character and class for the logged-in user.
     */
    public void setGameUserData(@NonNull GameUserData userData) {
        gameUserData = Pair.create(loggedInUserId(), userData);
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
     * game user data that user set.
     */
    public void traceLevelUp(@NonNull LevelUpData levelUpData) {
        ApiRequest request = newRequest(API_TRACE_LEVEL_UP);
        if (request == null) {
            return;
        }
        request.putPayload("userLevel", levelUpData.userLevel);
        request.putPayload("levelUpTime", levelUpData.levelUpTime);
        Pair<String, GameUserData> last = gameUserData;
        GameUserData userData = last != null && Objects.equals(last.first, loggedInUserId()) ? last.second : null;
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
        String userId = loggedInUserId();
        if (userId == null || userId.isEmpty()) {
            Logger.w(TAG, apiId + "() : Not logged in.");
            return null;
        }
        ApiRequest request = new ApiRequest(CATEGORY, apiId,
                GamebaseSystemInfo.getInstance().getServerApiVersion(),
                GamebaseSystemInfo.getInstance().getAppId(),
                CoreProvider.getInstance().getAuthCoreService().getAccessToken(), CHANNEL);
        request.putParameter("userId", userId);
        return request;
    }

    @Nullable
    private static String loggedInUserId() {
        AuthCoreService authService = CoreProvider.getInstance().getAuthCoreService();
        return authService != null ? authService.getUserID() : null;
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
