/*
 * Sets a heartbeat interval of 1 through manifest metadata, logs a guest in and waits until the
 * server has received a heartbeat. When the server then ends that session, the SDK must report a
 * heartbeat observer message with the INVALID_TOKEN code, then a loggedOut event, and clear the
 * user id.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GamePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class HeartbeatLogoutTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void aRefusedHeartbeatLogsTheUserOutAndPostsLoggedOut() throws Exception {
        GamePlatformServer server = rule.server;
        Outcome.setMetaData(CoreProvider.META_DATA_HEARTBEAT_INTERVAL, "1");
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, server);
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "guest", login);
        String userId = login.success().getUserId();
        List<String> events = new CopyOnWriteArrayList<>();
        // The event handler and the observer write into one list, so its order shows the observer
        // message came before the loggedOut event.
        Gamebase.addEventHandler(message -> events.add(message.category));
        Gamebase.addObserver(message -> events.add(message.type + " " + message.data.get("code")));
        Outcome.awaitTrue(() -> server.received().contains("presence/heartbeat"));
        assertEquals(userId, Gamebase.getUserID());

        server.endSession(userId);
        Outcome.awaitTrue(() -> events.contains("loggedOut"));
        // The first entry is the observer's, built as type plus code, so it must carry the
        // server's INVALID_TOKEN value.
        assertEquals("heartbeat " + GamePlatformServer.INVALID_TOKEN, events.get(0));
        assertNull(Gamebase.getUserID());
    }
}
