package com.pridalio.android.gamebase.base.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;

/**
 * Shows a toast message.
 */
public final class SimpleToast {

    private SimpleToast() {
    }

    /**
     * @param duration {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}
     */
    public static void showToast(@NonNull Context context, @NonNull String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
