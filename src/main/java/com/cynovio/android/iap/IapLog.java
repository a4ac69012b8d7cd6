/*
 * Adds an "Iap." prefix to the tag and passes the line to the SDK log. The final tag is the SDK
 * prefix, then "Iap.", then the caller's tag. Debug and info lines are filtered by debug mode
 * there.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import com.cynovio.android.CynoVioLog;

/**
 * Log output of the IAP layer.
 */
public final class IapLog {
    private static final String PREFIX = "Iap.";

    private IapLog() {
    }

    public static void d(@NonNull String tag, @NonNull String msg) {
        CynoVioLog.d(PREFIX + tag, msg);
    }

    public static void i(@NonNull String tag, @NonNull String msg) {
        CynoVioLog.i(PREFIX + tag, msg);
    }

    public static void w(@NonNull String tag, @NonNull String msg) {
        CynoVioLog.w(PREFIX + tag, msg);
    }

    public static void e(@NonNull String tag, @NonNull String msg) {
        CynoVioLog.e(PREFIX + tag, msg);
    }
}
