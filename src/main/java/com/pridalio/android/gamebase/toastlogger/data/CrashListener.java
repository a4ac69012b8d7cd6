package com.pridalio.android.gamebase.toastlogger.data;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Supplies extra fields sent with a crash report, read when the crash happens.
 */
public interface CrashListener {
    @Nullable
    Map<String, String> getUserFields();
}
