/*
 * Holds one SDK callback's result and lets the test thread wait for it while still pumping the
 * main looper. Either onCallback stores the data and the error, then opens a one-shot latch. await
 * polls that latch through awaitTrue, and success or failure then assert which side was filled.
 * awaitTrue idles the main looper between polls, so main-thread work still runs while a test
 * waits. The static helpers cover the shared setup: create an activity, initialize against a
 * server, log in as guest, log out and set manifest metadata.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import standin.GamePlatformServer;

/** One SDK callback's result (the SDK calls back on worker threads), and the tests' shared steps. */
final class Outcome<T> implements GamebaseDataCallback<T>, GamebaseCallback {
    /**
     * Opens once; a second callback would overwrite data and error, but the latch is already open.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    volatile T data;
    volatile GamebaseException error;

    @Override
    public void onCallback(T data, GamebaseException exception) {
        this.data = data;
        this.error = exception;
        // Both fields are written before the countdown, so a thread that sees the latch open also
        // sees the result.
        done.countDown();
    }

    @Override
    public void onCallback(GamebaseException exception) {
        // An error-only callback is stored with null data.
        onCallback(null, exception);
    }

    Outcome<T> await() {
        // Polling instead of blocking on the latch keeps the main looper running, so work posted
        // there can still complete.
        awaitTrue(() -> done.getCount() == 0);
        return this;
    }

    T success() {
        await();
        // The error's toString becomes the assertion message, so a failing test shows the SDK's
        // error.
        assertNull(error == null ? null : error.toString(), error);
        return data;
    }

    GamebaseException failure() {
        await();
        assertNotNull("expected an error", error);
        return error;
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    static void awaitTrue(BooleanSupplier condition) {
        // A condition still false after 20,000 ms fails with "timed out"; it is checked about
        // every 20 ms plus the time the idle takes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Tasks posted to the main looper run here, on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interruption ends the wait as a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
        }
    }

    static Activity activity() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    static GamebaseConfiguration.Builder configuration(GamePlatformServer server) {
        // NetworkTest uses the same app ID, version and store code, but here the server URL comes
        // from the builder.
        return GamebaseConfiguration.newBuilder("test-app", "1.0.0", "GG").setServerUrl(server.url());
    }

    static LaunchingInfo initialize(Activity activity, GamePlatformServer server) {
        Outcome<LaunchingInfo> outcome = new Outcome<>();
        Gamebase.initialize(activity, configuration(server).build(), outcome);
        return outcome.success();
    }

    static AuthToken guestLogin(Activity activity) {
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "guest", login);
        return login.success();
    }

    static void logout(Activity activity) {
        Outcome<Void> logout = new Outcome<>();
        Gamebase.logout(activity, logout);
        logout.success();
    }

    /** Sets an application meta-data value, as the app's manifest would. */
    static void setMetaData(String key, String value) {
        android.content.Context context = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        // An app without meta-data has a null bundle, which is created on first use.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }
}
