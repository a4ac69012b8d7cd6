/*
 * Runs the SDK against the test server from ServerRule. Game user data and a level-up sent after a
 * guest login are stored under that user. After logging in as another user, a level-up carries
 * none of the first user's game user data.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import standin.GamePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void gameUserDataAndLevelUpsAreSentForTheLoggedInUser() {
        GamePlatformServer server = rule.server;
        // before initialize, and with null data, only a warning: nothing is sent
        Gamebase.Analytics.setGameUserData(new GameUserData(1));
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, server);
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "guest", login);
        // The user ID from the login token keys the server's analytics records.
        String userId = login.success().getUserId();
        Gamebase.Analytics.setGameUserData(null);
        Gamebase.Analytics.traceLevelUp(null);

        GameUserData data = new GameUserData(10);
        data.channelId = "ch-2";
        data.characterId = "knight-7";
        Gamebase.Analytics.setGameUserData(data);
        Gamebase.Analytics.traceLevelUp(new LevelUpData(11, 1700000000000L));
        // Sending is asynchronous, so the test polls until both records have reached the server.
        Outcome.awaitTrue(() -> server.analytics(userId).has("gameUserData") && server.analytics(userId).has("levelUps"));

        JsonObject stored = server.analytics(userId);
        assertEquals(10, stored.getAsJsonObject("gameUserData").get("userLevel").getAsInt());
        assertEquals("ch-2", stored.getAsJsonObject("gameUserData").get("channelId").getAsString());
        JsonArray levelUps = stored.getAsJsonArray("levelUps");
        assertEquals(1, levelUps.size());
        JsonObject levelUp = levelUps.get(0).getAsJsonObject();
        assertEquals(11, levelUp.get("userLevel").getAsInt());
        assertEquals(1700000000000L, levelUp.get("levelUpTime").getAsLong());
        // the level-up carries the character of the game user data set before it
        assertEquals("knight-7", levelUp.get("characterId").getAsString());
        // Exactly one setGameUserData request reached the server, which shows that the call before
        // initialize and the call with null data sent nothing.
        assertEquals(1, server.received().stream().filter("analytics/setGameUserData"::equals).count());

        // another user's level-up carries none of the game user data the first user set
        Outcome.logout(activity);
        // The second login uses a credential map naming the provider and its access token.
        Map<String, Object> facebook = new HashMap<>();
        facebook.put("provider_name", "facebook");
        facebook.put("access_token", "fb-analytics");
        Outcome<AuthToken> loginB = new Outcome<>();
        Gamebase.login(activity, facebook, loginB);
        String userB = loginB.success().getUserId();
        Gamebase.Analytics.traceLevelUp(new LevelUpData(21, 1700000001000L));
        Outcome.awaitTrue(() -> server.analytics(userB).has("levelUps"));
        JsonObject levelUpB = server.analytics(userB).getAsJsonArray("levelUps").get(0).getAsJsonObject();
        // None of channelId, characterId or classId appears, so game user data is not carried over
        // to another user.
        assertFalse(levelUpB.has("channelId") || levelUpB.has("characterId") || levelUpB.has("classId"));
    }
}
