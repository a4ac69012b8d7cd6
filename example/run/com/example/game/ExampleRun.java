/*
 * Runs the game's first screen under Robolectric against a game-platform server launched on this
 * machine. The server's URL goes into the app's manifest meta-data, then the activity is built and
 * started. The main looper is pumped until login sets a user id or 20 seconds pass, and then the
 * server stops.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GamePlatformServer;

/**
 * Runs {@link GameActivity} under Robolectric against the stand-in game-platform server on this
 * machine (see the README: {@code mvn -B -ntp test -Dtest=ExampleRun}).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        GamePlatformServer server = GamePlatformServer.launch();
        // what the game's manifest says: <meta-data android:name="com.pridalio.gamebase.server_url" .../>
        ApplicationInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo;
        // The shadow package info may have no meta-data bundle yet, so one is created before the
        // server URL is stored.
        app.metaData = app.metaData != null ? app.metaData : new Bundle();
        app.metaData.putString(GamebaseConfiguration.META_DATA_SERVER_URL, server.url());

        Robolectric.buildActivity(GameActivity.class).setup();
        long end = System.currentTimeMillis() + 20000;
        while (Gamebase.getUserID() == null && System.currentTimeMillis() < end) {
            // Robolectric runs posted callbacks only when the main looper is idled, so each pass
            // of the loop drains it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Thread.sleep(200);
        server.stop();
    }
}
