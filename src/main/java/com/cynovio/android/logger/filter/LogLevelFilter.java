/*
 * Filter that holds back entries whose level is below a fixed minimum, comparing levels by the
 * enum's declaration order.
 */
package com.cynovio.android.logger.filter;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogEntry;
import com.cynovio.android.logger.LogLevel;

/**
 * Filters out entries below a minimum level.
 */
public final class LogLevelFilter extends LogFilter {

    public static final String NAME = "LogLevelFilter";

    @NonNull
    private final LogLevel minimumLevel;

    public LogLevelFilter(@NonNull LogLevel minimumLevel) {
        super(NAME);
        this.minimumLevel = minimumLevel;
    }

    @Override
    public boolean isFiltered(@NonNull LogEntry logEntry) {
        // Entries at the minimum pass. With WARN as the minimum, INFO compares negative and is
        // filtered, while WARN and ERROR are sent.
        return logEntry.getLogLevel().compareTo(minimumLevel) < 0;
    }
}
