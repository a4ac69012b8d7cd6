/*
 * Immutable record of one push server call's outcome. The constructor fixes a success flag, a code
 * and an optional message, and toString prints all three for logging.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Result of a push server call.
 */
public final class PushResult {

    private final boolean successful;
    /**
     * Stored separately from the success flag; nothing here derives one from the other, so callers
     * should read both.
     */
    private final int code;
    @Nullable
    private final String message;

    public PushResult(boolean successful, int code, @Nullable String message) {
        this.successful = successful;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccess() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return "PushResult{successful=" + successful + ", code=" + code + ", message=" + message + "}";
    }
}
