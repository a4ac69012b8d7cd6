/*
 * Checks how initialize reports launching answers it cannot use, then how the websocket link picks
 * a server and regains it. The rule's server is reprogrammed three times for getLaunchingInfo: a
 * null reply, a BAD_REQUEST failure carrying a traceError body, and a reply whose launching field
 * is not an object. Each must fail initialize with its own code. A second server then shows that a
 * comma-separated URL list falls through to the next URL when the first port is closed. It also
 * shows that a link closed from the server side is opened again for the next request.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.WebSocket;
import standin.GamePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Runs one initialize against the given server's configuration and returns the exception that
     * the callback reported.
     */
    private static GamebaseException initializeError(Activity activity, GamePlatformServer server) {
        Outcome<LaunchingInfo> outcome = new Outcome<>();
        Gamebase.initialize(activity, Outcome.configuration(server).build(), outcome);
        return outcome.failure();
    }

    @Test
    public void launchingAnswersTheSdkCannotUseFailInitializeAndTheLinkRecovers() throws Exception {
        GamePlatformServer refusing = rule.server;
        Activity activity = Outcome.activity();

        refusing.handle("launching", "getLaunchingInfo", call -> null);
        // With the handler answering null, initialize must fail with code 101.
        assertEquals(101, initializeError(activity, refusing).getCode());

        JsonObject trace = new JsonObject();
        trace.addProperty("throwPoint", "launching");
        trace.addProperty("resultCode", 2001);
        trace.addProperty("resultMessage", "unknown app");
        JsonObject body = new JsonObject();
        body.add("traceError", trace);
        refusing.handle("launching", "getLaunchingInfo", call -> {
            throw new GamePlatformServer.Failure(GamePlatformServer.BAD_REQUEST, "refused", body);
        });
        GamebaseException refused = initializeError(activity, refusing);
        assertEquals(2001, refused.getCode());
        // The resultCode from traceError, 2001, shows up both as the outer exception's code and as
        // the code of its cause.
        assertEquals(2001, ((GamebaseException) refused.getCause()).getCode());

        refusing.handle("launching", "getLaunchingInfo", call -> {
            JsonObject unreadable = new JsonObject();
            unreadable.addProperty("launching", "not an object");
            return unreadable;
        });
        // A launching field that is a string instead of an object gives code 4, distinct from the
        // null answer's 101.
        assertEquals(4, initializeError(activity, refusing).getCode());

        // the first URL that answers is used
        GamePlatformServer server = GamePlatformServer.launch();
        int closedPort = GamePlatformServer.freePort();
        Outcome<LaunchingInfo> initialized = new Outcome<>();
        // The closed port is listed first, so the SDK has to move on to the live server's URL. The
        // launching status 200 proves that it did.
        Gamebase.initialize(activity, Outcome.configuration(server)
                .setServerUrl("ws://127.0.0.1:" + closedPort + ", " + server.url()).build(), initialized);
        assertEquals(200, initialized.success().getStatus().getCode());

        // a link the server closed is opened again by the next request
        for (WebSocket connection : server.getConnections()) {
            // 1000 is the WebSocket normal-closure code. Closing every server-side connection
            // drops the SDK's link.
            connection.close(1000, null);
        }
        // Waits until the singleton reports the link down, so the login below must reconnect
        // rather than reuse the old link.
        Outcome.awaitTrue(() -> !GamebaseWebSocket.getInstance().isConnected());
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "guest", login);
        assertNotNull(login.success().getUserId());
        // This second server was launched by the test, not by the rule, so the test stops it
        // itself.
        server.stop();
    }
}
