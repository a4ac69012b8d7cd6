/*
 * Keeps the SDK's settings in one private SharedPreferences file, behind static getters and
 * setters for strings, booleans, longs and maps stored as JSON text. Every accessor goes through
 * prefs(), which returns the stored instance or, on first use without initialize, finds the
 * running application by reflection and initializes from it. Writes use apply(), so each setter
 * returns before its change reaches disk.
 */
package com.pridalio.android.gamebase.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The SDK's key-value store (SharedPreferences "gamebase_preferences"). It initialises itself from the
 * current application when used before {@link #initialize(Context)}.
 */
public final class PreferencesUtil {
    private static final String PREFERENCES_NAME = "gamebase_preferences";
    /**
     * volatile so the unlocked read in prefs() sees an instance set by another thread.
     */
    private static volatile SharedPreferences preferences;

    private PreferencesUtil() {
    }

    public static synchronized void initialize(Context context) {
        // Using the application context keeps the store from holding on to an activity; calling
        // initialize again replaces the instance.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    @SuppressLint("PrivateApi")
    private static SharedPreferences prefs() {
        // Once initialized, each call costs one volatile read and takes no lock.
        SharedPreferences current = preferences;
        if (current != null) {
            return current;
        }
        synchronized (PreferencesUtil.class) {
            // Checked again under the lock so two threads racing past the fast path initialize
            // only once.
            if (preferences == null) {
                Context application;
                try {
                    // Asks the process for its current application by reflection; any failure
                    // becomes an IllegalStateException that carries the cause.
                    application = (Context) Class.forName("android.app.ActivityThread")
                            .getMethod("currentApplication").invoke(null);
                } catch (Exception e) {
                    throw new IllegalStateException("PreferencesUtil is not initialized and no application is running.", e);
                }
                if (application == null) {
                    throw new IllegalStateException("PreferencesUtil is not initialized and no application is running.");
                }
                // initialize is synchronized on the same class lock, already held here, so this
                // nested call re-enters without blocking.
                initialize(application);
            }
            return preferences;
        }
    }

    @Nullable
    public static String getString(String key, @Nullable String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putString(String key, @Nullable String value) {
        // With SharedPreferences, a null value removes the key instead of storing null.
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * Reads a map stored as JSON text; null when absent or unreadable.
     */
    @Nullable
    public static Map<String, Object> getMap(String key) {
        return JsonUtil.toMap(prefs().getString(key, null));
    }

    /**
     * Stores a map as JSON text; a null map removes the key.
     */
    public static void putMap(String key, @Nullable Map<String, ?> map) {
        if (map == null) {
            remove(key);
            return;
        }
        putString(key, JsonUtil.toJson(map));
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static void remove(String key) {
        // apply() updates the in-memory copy at once, so a contains() right after returns false.
        prefs().edit().remove(key).apply();
    }
}
