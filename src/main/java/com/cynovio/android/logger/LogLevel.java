package com.cynovio.android.logger;

/**
 * Level of a log entry, from the least to the most severe.
 */
public enum LogLevel {
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL
}
