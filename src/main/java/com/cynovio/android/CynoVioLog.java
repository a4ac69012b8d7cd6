/*
 * Writes SDK log lines to the Android log under a common tag prefix. Debug and info lines are
 * dropped unless the SDK's process-wide debug flag is on, while warnings and errors are always
 * written.
 */
package com.cynovio.android;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Log output of the CynoVio SDK. Debug and info lines are written only in debug mode.
 */
public final class CynoVioLog {

    private static final String PREFIX = "CynoVio.";

    private CynoVioLog() {
    }

    public static void d(@NonNull String tag, @Nullable String msg) {
        if (CynoVioSdk.isDebugMode()) {
            // String.valueOf turns a null message into the text "null", so callers may pass null.
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void i(@NonNull String tag, @Nullable String msg) {
        if (CynoVioSdk.isDebugMode()) {
            Log.i(PREFIX + tag, String.valueOf(msg));
        }
    }

    public static void w(@NonNull String tag, @Nullable String msg) {
        Log.w(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(@NonNull String tag, @Nullable String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public static void e(@NonNull String tag, @Nullable String msg, @Nullable Throwable tr) {
        Log.e(PREFIX + tag, String.valueOf(msg), tr);
    }
}
