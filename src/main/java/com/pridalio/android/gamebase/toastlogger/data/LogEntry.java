/*
 * Takes the values of the logger library's own LogEntry once, at construction, and keeps them in
 * final fields so the entry handed to LoggerListener answers its getters without going back to the
 * library object. The user-field map is held as the reference that getUserFields returned; no copy
 * of it is made here.
 */
package com.pridalio.android.gamebase.toastlogger.data;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogLevel;

import java.util.Map;

/**
 * A log entry as reported to the {@link LoggerListener}.
 */
public class LogEntry {

    @NonNull
    private final String logType;
    @NonNull
    private final LogLevel logLevel;
    @NonNull
    private final String logMessage;
    @NonNull
    private final String transactionId;
    private final long createTime;
    @NonNull
    private final Map<String, String> userFields;

    /**
     * Reads all six values at once; createTime is kept as the long the library entry gives, with
     * no unit change here.
     */
    public LogEntry(@NonNull com.cynovio.android.logger.LogEntry entry) {
        this.logType = entry.getLogType();
        this.logLevel = entry.getLogLevel();
        this.logMessage = entry.getLogMessage();
        this.transactionId = entry.getTransactionId();
        this.createTime = entry.getCreateTime();
        this.userFields = entry.getUserFields();
    }

    @NonNull
    public String getLogType() {
        return logType;
    }

    @NonNull
    public LogLevel getLogLevel() {
        return logLevel;
    }

    @NonNull
    public String getLogMessage() {
        return logMessage;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    public long getCreateTime() {
        return createTime;
    }

    @NonNull
    public Map<String, String> getUserFields() {
        return userFields;
    }

    @NonNull
    @Override
    public String toString() {
        // createTime is not part of this string form.
        return "LogEntry{" + logType + ", " + logLevel + ", '" + logMessage + "', " + userFields
                + ", " + transactionId + "}";
    }
}
