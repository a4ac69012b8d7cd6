/*
 * Static string helpers: a null-or-empty test, mapping null to the empty string, and reading a
 * whole stream as UTF-8 text.
 */
package com.cynovio.android.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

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

    /**
     * Reads a stream to its end as UTF-8 text, then closes it.
     */
    @NonNull
    public static String readAll(@NonNull InputStream in) throws IOException {
        // try-with-resources closes the caller's stream on both normal end and exception, so the
        // caller must not use it afterwards.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Decoding happens once at the end, so a multi-byte UTF-8 character split across two
            // 4096-byte reads is still decoded whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
