/*
 * Checks delivery to three listener kinds: observers, server-push handlers and general event
 * handlers. One Recorder plays all three roles and logs what each callback receives. Observers get
 * launching status messages, both from initialize and from a login that fetches a changed status.
 * A removed observer gets nothing more. A server kickout then reaches push handlers and event
 * handlers as two messages each. After the removeAll calls, only a handler registered later
 * receives the second kickout.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.GamePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * Implements all three listener interfaces so that one instance can be registered as any of
     * them. Every callback appends one string to seen.
     */
    private static final class Recorder implements Observer, ServerPushEvent, com.pridalio.android.gamebase.event.GamebaseEventHandler {
        /**
         * Callbacks can arrive while the test thread polls the list through awaitTrue, so a
         * concurrent list is used.
         */
        final List<String> seen = new CopyOnWriteArrayList<>();

        @Override
        public void onUpdate(com.pridalio.android.gamebase.observer.ObserverMessage message) {
            // Observer entries read like "launching 200": the message type, then its code value.
            seen.add(message.type + " " + message.data.get("code"));
        }

        @Override
        public void onReceive(String pushId, String json) {
            seen.add(pushId);
        }

        @Override
        public void onReceive(com.pridalio.android.gamebase.event.data.GamebaseEventMessage message) {
            seen.add(message.category);
        }
    }

    /**
     * Logs in as guest and returns the user id, giving the test a user to kick out.
     */
    private String loginAsGuest(Activity activity) {
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "guest", login);
        return login.success().getUserId();
    }

    @Test
    public void registeredHandlersGetObserverMessagesAndServerPushesAndRemovedOnesDoNot() throws Exception {
        GamePlatformServer server = rule.server;
        Recorder observer = new Recorder();
        Recorder removedObserver = new Recorder();
        Gamebase.addObserver(observer);
        Gamebase.addObserver(removedObserver);
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, server);
        // Both observers saw the single launching message from initialize before removedObserver
        // is taken off.
        assertEquals(List.of("launching 200"), removedObserver.seen);
        Gamebase.removeObserver(removedObserver);

        // a login asks for the launching status again: a changed status reaches the observers
        server.setLaunchingStatus(303, "Inspecting");
        Outcome<AuthToken> refused = new Outcome<>();
        Gamebase.login(activity, "guest", refused);
        // With status 303 the guest login is refused with 3701, yet the observer still receives
        // the new status.
        assertEquals(3701, refused.failure().getCode());
        assertEquals(List.of("launching 200", "launching 303"), observer.seen);
        assertEquals(1, removedObserver.seen.size());

        Gamebase.removeAllObserver();
        server.setLaunchingStatus(200, "In service");
        String userId = loginAsGuest(activity);
        // After removeAllObserver, the status change back to 200 adds nothing, so observer stays
        // at two entries.
        assertEquals(2, observer.seen.size());

        Recorder handler = new Recorder();
        Recorder push = new Recorder();
        Recorder removedPush = new Recorder();
        Gamebase.addEventHandler(handler);
        Gamebase.addServerPushEvent(push);
        Gamebase.addServerPushEvent(removedPush);
        // Added and then removed at once, so it must never be called.
        Gamebase.removeServerPushEvent(removedPush);
        server.kickout(userId, "bye");
        // Waits for the event handler's two messages. The push list is then checked directly, so
        // push delivery must be complete by that point.
        Outcome.awaitTrue(() -> handler.seen.size() == 2);
        assertEquals(Arrays.asList("appKickoutMessageReceived", "appKickout"), push.seen);
        // Event handler categories are the push ids with a serverPush prefix: appKickout becomes
        // serverPushAppKickout.
        assertEquals(Arrays.asList("serverPushAppKickoutMessageReceived", "serverPushAppKickout"), handler.seen);
        assertTrue(removedPush.seen.isEmpty());

        Gamebase.removeAllEventHandler();
        Gamebase.removeAllServerPushEvent();
        Recorder later = new Recorder();
        Gamebase.addServerPushEvent(later);
        // A fresh guest login gives the user to kick out. Of all the recorders, only later is
        // still registered.
        server.kickout(loginAsGuest(activity), "again");
        Outcome.awaitTrue(() -> later.seen.size() == 2);
        // The counts stay at two, since handler and push were removed by the removeAll calls.
        assertEquals(2, handler.seen.size());
        assertEquals(2, push.seen.size());
    }
}
