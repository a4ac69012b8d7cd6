/*
 * Holds logger settings that cannot change once built, made through the nested builder. newBuilder
 * fixes the app key, the two setters change the zone type and the crash-reporter flag on that
 * builder, and build copies all three values into a new LoggerConfiguration. Each setter returns
 * the same builder so calls chain. A configuration already built keeps its own copy of the values,
 * so later setter calls on the builder don't change it.
 */
package com.pridalio.android.gamebase.toastlogger;

import androidx.annotation.NonNull;

/**
 * Settings for Gamebase.Logger.initialize: the logger app key, the service zone
 * ("ALPHA", "BETA" or "REAL") and whether uncaught crashes are reported.
 */
public final class LoggerConfiguration {

    @NonNull
    private final String appKey;
    @NonNull
    private final String zoneType;
    private final boolean enableCrashReporter;

    private LoggerConfiguration(@NonNull Builder builder) {
        this.appKey = builder.appKey;
        this.zoneType = builder.zoneType;
        this.enableCrashReporter = builder.enableCrashReporter;
    }

    @NonNull
    public static Builder newBuilder(@NonNull String appKey) {
        return new Builder(appKey);
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getZoneType() {
        return zoneType;
    }

    public boolean getEnableCrashReporter() {
        return enableCrashReporter;
    }

    @NonNull
    @Override
    public String toString() {
        return "LoggerConfiguration{appKey='" + appKey + "', zoneType='" + zoneType
                + "', enableCrashReporter=" + enableCrashReporter + "}";
    }

    public static final class Builder {
        @NonNull
        private final String appKey;
        /**
         * Defaults to "REAL" when setZoneType is never called; any other string is stored exactly
         * as given.
         */
        @NonNull
        private String zoneType = "REAL";
        /**
         * Crash reporting stays on unless setEnableCrashReporter(false) is called before build.
         */
        private boolean enableCrashReporter = true;

        private Builder(@NonNull String appKey) {
            this.appKey = appKey;
        }

        @NonNull
        public Builder setZoneType(@NonNull String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        @NonNull
        public Builder setEnableCrashReporter(boolean enableCrashReporter) {
            this.enableCrashReporter = enableCrashReporter;
            return this;
        }

        @NonNull
        public LoggerConfiguration build() {
            return new LoggerConfiguration(this);
        }
    }
}
