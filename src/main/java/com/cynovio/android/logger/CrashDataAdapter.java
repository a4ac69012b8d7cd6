package com.cynovio.android.logger;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Supplies extra user fields at the moment a crash is reported.
 */
public interface CrashDataAdapter {
    @Nullable
    Map<String, String> getUserFields();
}
