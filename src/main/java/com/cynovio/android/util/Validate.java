package com.cynovio.android.util;

import androidx.annotation.NonNull;

/**
 * Precondition checks.
 */
public final class Validate {
    private Validate() {
    }

    /**
     * Throws IllegalStateException with the message when not called from the UI thread.
     */
    public static void runningOnUiThread(@NonNull String message) {
        if (!UiThreadHelper.isOnUiThread()) {
            throw new IllegalStateException(message);
        }
    }
}
