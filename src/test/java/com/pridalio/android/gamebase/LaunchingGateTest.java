/*
 * Checks that once the server reports launching status 303, each account call (login by provider,
 * by credential, by last provider, add mapping and remove mapping) fails with code 3701 whose
 * cause carries the 303. The test sets up a guest session first, then changes the status on the
 * rule's server, then passes each call to assertGate with a fresh Outcome. For all but
 * removeMapping, assertGate also waits until the last internal report the server received names
 * that call's action.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.function.Consumer;

import standin.GamePlatformServer;

/** With a launching that isn't playable the account calls fail with 3701, and the failures are reported. */
@RunWith(RobolectricTestRunner.class)
public class LaunchingGateTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void notPlayableLaunchingStopsAccountCalls() {
        // The session is set up while the launching is still playable; the status changes only
        // afterwards.
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, rule.server);
        Outcome.guestLogin(activity);

        // This code and message are what each gated call must pass on as the cause of its 3701
        // error.
        rule.server.setLaunchingStatus(303, "Inspecting");
        assertGate(o -> Gamebase.login(activity, "guest", o), "login");
        assertGate(o -> Gamebase.login(activity, Collections.singletonMap("provider_name", "guest"), o), "loginWithCredential");
        assertGate(o -> Gamebase.loginForLastLoggedInProvider(activity, o), "loginForLastLoggedInProvider");
        assertGate(o -> Gamebase.addMapping(activity, "google", o), "addMapping");
        // A null action skips the report check, so removeMapping's failure is not looked for among
        // the reports.
        assertGate(o -> Gamebase.removeMapping(activity, "google", o), null);
    }

    /**
     * The Consumer takes the raw Outcome type so that removeMapping, whose callback is typed Void,
     * can share this helper with the AuthToken calls.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void assertGate(Consumer<Outcome> call, String reportAction) {
        Outcome<AuthToken> outcome = new Outcome<>();
        call.accept(outcome);
        GamebaseException error = outcome.failure();
        assertEquals(3701, error.getCode());
        // The cause must itself be a GamebaseException; any other cause type makes the cast throw
        // and fails the test.
        assertEquals(303, ((GamebaseException) error.getCause()).getCode());
        if (reportAction != null) {
            // Only the newest report/internalReport call is read, so a report left over from the
            // previous action does not satisfy the check for this one.
            Outcome.awaitTrue(() -> {
                GamePlatformServer.Call report = rule.server.lastCall("report/internalReport");
                return report != null && reportAction.equals(report.payload.get("action").getAsString());
            });
        }
    }
}
