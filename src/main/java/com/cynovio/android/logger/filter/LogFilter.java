package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogEntry;

/**
 * A client-side rule that keeps log entries from being sent.
 */
public abstract class LogFilter {

    @NonNull
    private final String name;

    protected LogFilter(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * @return true when the entry must not be sent
     */
    public abstract boolean isFiltered(@NonNull LogEntry logEntry);
}
