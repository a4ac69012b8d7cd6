package com.cynovio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * String helpers.
 */
public final class TextUtil {
    private TextUtil() {
    }

    public static boolean isEmpty(@Nullable String text) {
        return text == null || text.isEmpty();
    }

    @NonNull
    public static String emptyStringIfNull(@Nullable String text) {
        return text == null ? "" : text;
    }
}
