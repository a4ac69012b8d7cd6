/*
 * Checks that initialize reports bad input through its callback. A null activity, a null
 * configuration, an empty first or third builder argument, and a configuration with no server URL
 * each give code 3. A server URL on a closed port gives 110, and the SDK is still not initialized
 * afterwards.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GamePlatformServer;

@RunWith(RobolectricTestRunner.class)
public class InitializeErrorTest {

    /**
     * Returns the code of the failure that the initialize callback reported.
     */
    private static int initializeError(Activity activity, GamebaseConfiguration configuration) {
        Outcome<LaunchingInfo> outcome = new Outcome<>();
        Gamebase.initialize(activity, configuration, outcome);
        return outcome.failure().getCode();
    }

    @Test
    public void rejectedConfigurationAndUnreachableServerReachTheCallback() throws Exception {
        Activity activity = Outcome.activity();
        assertEquals(3, initializeError(null, GamebaseConfiguration.newBuilder("app", "1.0", "GG").build()));
        assertEquals(3, initializeError(activity, null));
        assertEquals(3, initializeError(activity, GamebaseConfiguration.newBuilder("", "1.0", "GG").build()));
        assertEquals(3, initializeError(activity, GamebaseConfiguration.newBuilder("app", "1.0", "").build()));
        // no server URL in the configuration nor in the manifest
        assertEquals(3, initializeError(activity, GamebaseConfiguration.newBuilder("app", "1.0", "GG").build()));

        int closedPort = GamePlatformServer.freePort();
        // The port from freePort has no server, so initialize gets past the argument checks and
        // fails on the connection.
        assertEquals(110, initializeError(activity, GamebaseConfiguration.newBuilder("app", "1.0", "GG")
                .setServerUrl("ws://127.0.0.1:" + closedPort).build()));
        assertFalse(Gamebase.isInitialized());
    }
}
