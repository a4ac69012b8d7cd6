package com.cynovio.android.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Runs work on the UI (main) thread.
 */
public final class UiThreadHelper {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private UiThreadHelper() {
    }

    /**
     * Returns whether the current thread is the UI thread.
     */
    public static boolean isOnUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Posts the runnable to the UI thread; it always runs later, even when called from the UI thread.
     */
    public static void runOnUiThread(@NonNull Runnable runnable) {
        MAIN_HANDLER.post(runnable);
    }
}
