/*
 * Wraps android.util.Log so that every message gets a prefix, while the tag and level pass through
 * unchanged.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

import androidx.annotation.Nullable;

/**
 * The SDK's log facade over android.util.Log; all messages carry the "[Gamebase]" prefix.
 */
public final class Logger {
    private static final String PREFIX = "[Gamebase] ";

    private Logger() {
    }

    public static void v(String tag, @Nullable String msg) {
        // A null msg is joined as the text "null" rather than dropped.
        Log.v(tag, PREFIX + msg);
    }

    public static void d(String tag, @Nullable String msg) {
        Log.d(tag, PREFIX + msg);
    }

    public static void i(String tag, @Nullable String msg) {
        Log.i(tag, PREFIX + msg);
    }

    public static void w(String tag, @Nullable String msg) {
        Log.w(tag, PREFIX + msg);
    }

    public static void e(String tag, @Nullable String msg) {
        Log.e(tag, PREFIX + msg);
    }

    /**
     * The throwable goes on to Log.e, which appends its stack trace.
     */
    public static void e(String tag, @Nullable String msg, @Nullable Throwable tr) {
        Log.e(tag, PREFIX + msg, tr);
    }
}
