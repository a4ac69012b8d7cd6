/*
 * Checked exception that carries the collector's full answer. Its message is the result's message,
 * which may be null, and getCode reads the code from that same result.
 */
package com.cynovio.android.logger.api;

import androidx.annotation.NonNull;

/**
 * The collector rejected a log entry.
 */
public class LoggingException extends Exception {

    @NonNull
    private final LoggingResult result;

    public LoggingException(@NonNull LoggingResult result) {
        super(result.getMessage());
        this.result = result;
    }

    public int getCode() {
        return result.getCode();
    }

    @NonNull
    public LoggingResult getResult() {
        return result;
    }
}
