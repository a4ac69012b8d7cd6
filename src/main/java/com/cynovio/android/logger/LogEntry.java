/*
 * Immutable log entry built through its builder. Only the logger package can set the type,
 * transaction id, time and throwable, because those setters are package-private. Building fills in
 * a random transaction id and the current time when none were given, and copies the user fields so
 * the result is read-only. withBaseFields rebuilds an entry with extra default fields but keeps
 * its id and time, and getStackTrace turns an attached throwable into text.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * One log entry sent to the log collector.
 */
public final class LogEntry {

    /** A log written by the app. */
    public static final String TYPE_NORMAL = "NORMAL";
    /** A caught exception reported by the app. */
    public static final String TYPE_HANDLED = "HANDLED";
    /** An uncaught exception (crash). */
    public static final String TYPE_CRASH = "CRASH";

    @NonNull
    private final String logType;
    @NonNull
    private final LogLevel logLevel;
    @NonNull
    private final String logMessage;
    @NonNull
    private final Map<String, String> userFields;
    @NonNull
    private final String transactionId;
    private final long createTime;
    @Nullable
    private final Throwable throwable;

    private LogEntry(@NonNull Builder builder) {
        this.logType = builder.logType;
        this.logLevel = builder.logLevel;
        this.logMessage = builder.logMessage;
        // The map is copied at build time because the builder keeps the caller's map by reference.
        // Later edits to that map do not reach the entry, and insertion order is kept.
        this.userFields = Collections.unmodifiableMap(new LinkedHashMap<>(builder.userFields));
        this.transactionId = builder.transactionId != null ? builder.transactionId : UUID.randomUUID().toString();
        // Zero means unset, so an entry never carries a time of 0; it gets the clock's current
        // time instead.
        this.createTime = builder.createTime != 0 ? builder.createTime : System.currentTimeMillis();
        this.throwable = builder.throwable;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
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
    public Map<String, String> getUserFields() {
        return userFields;
    }

    @NonNull
    public String getTransactionId() {
        return transactionId;
    }

    public long getCreateTime() {
        return createTime;
    }

    @Nullable
    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Returns the stack trace of the attached throwable, or null without one.
     */
    @Nullable
    String getStackTrace() {
        if (throwable == null) {
            return null;
        }
        StringWriter writer = new StringWriter();
        // printStackTrace writes the whole trace, including any cause chain, so the text can span
        // many lines.
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Copy of this entry (same id and time) whose user fields are {@code baseFields} overlaid
     * with this entry's own fields.
     */
    @NonNull
    LogEntry withBaseFields(@NonNull Map<String, String> baseFields) {
        // Base fields go in first, and the entry's own fields overwrite them on a shared key. For
        // base {a=1, b=2} and own {b=3} the result is {a=1, b=3}, in base order.
        Map<String, String> merged = new LinkedHashMap<>(baseFields);
        merged.putAll(userFields);
        // The id and time are passed through so the copy counts as the same entry rather than
        // getting a new UUID and timestamp.
        return newBuilder()
                .setLogType(logType)
                .setLogLevel(logLevel)
                .setLogMessage(logMessage)
                .setUserFields(merged)
                .setTransactionId(transactionId)
                .setCreateTime(createTime)
                .setThrowable(throwable)
                .build();
    }

    @NonNull
    @Override
    public String toString() {
        // Leaves out the creation time and the throwable.
        return "LogEntry{" + logType + ", " + logLevel + ", '" + logMessage + "', " + userFields
                + ", " + transactionId + "}";
    }

    public static final class Builder {
        private String logType = TYPE_NORMAL;
        private LogLevel logLevel = LogLevel.INFO;
        private String logMessage = "";
        /**
         * Without setUserFields an entry has no user fields. transactionId stays null and
         * createTime stays 0 until build replaces them.
         */
        private Map<String, String> userFields = Collections.emptyMap();
        private String transactionId;
        private long createTime;
        private Throwable throwable;

        private Builder() {
        }

        @NonNull
        public Builder setLogLevel(@NonNull LogLevel logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        @NonNull
        public Builder setLogMessage(@NonNull String logMessage) {
            this.logMessage = logMessage;
            return this;
        }

        @NonNull
        public Builder setUserFields(@NonNull Map<String, String> userFields) {
            // Stores the reference only; the copy is made in the LogEntry constructor.
            this.userFields = userFields;
            return this;
        }

        @NonNull
        Builder setLogType(@NonNull String logType) {
            this.logType = logType;
            return this;
        }

        @NonNull
        Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        @NonNull
        Builder setCreateTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        @NonNull
        Builder setThrowable(@Nullable Throwable throwable) {
            this.throwable = throwable;
            return this;
        }

        @NonNull
        public LogEntry build() {
            return new LogEntry(this);
        }
    }
}
