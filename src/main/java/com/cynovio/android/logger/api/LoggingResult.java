/*
 * Immutable holder for the collector's answer: a success flag, a numeric code, an optional message
 * and optional extras. All are fixed at construction and printed together by toString.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * The collector's answer to one log entry.
 */
public final class LoggingResult {

    private final boolean successful;
    /**
     * The meaning of each code value comes from the collector; nothing in this class interprets
     * it.
     */
    private final int code;
    @Nullable
    private final String message;
    @Nullable
    private final Map<String, Object> extras;

    public LoggingResult(boolean successful, int code, @Nullable String message,
                         @Nullable Map<String, Object> extras) {
        this.successful = successful;
        this.code = code;
        this.message = message;
        // The extras map is kept as passed, not copied, so later changes the caller makes to it
        // show through getExtras.
        this.extras = extras;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    /** Extra details the collector sent with an error, or null. */
    @Nullable
    public Map<String, Object> getExtras() {
        return extras;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoggingResult{successful=" + successful + ", code=" + code + ", message=" + message
                + ", extras=" + extras + "}";
    }
}
