/*
 * Immutable settings for the logger, made only through the nested builder. newBuilder gives a
 * builder with defaults, its setters chain, and build copies the three values into a new
 * configuration. Later changes to the builder do not affect a configuration already built.
 */
package com.cynovio.android.logger;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;

/**
 * Settings of the CynoVio logger: the app key entries are sent under, whether uncaught crashes
 * are reported, and the service zone.
 */
public final class CynoVioLoggerConfiguration {

    /**
     * Null when the builder's setAppKey was never called, because the builder has no default for
     * it.
     */
    @Nullable
    private final String appKey;
    private final boolean enabledCrashReporter;
    @NonNull
    private final ServiceZone serviceZone;

    private CynoVioLoggerConfiguration(@NonNull Builder builder) {
        this.appKey = builder.appKey;
        this.enabledCrashReporter = builder.enabledCrashReporter;
        this.serviceZone = builder.serviceZone;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @Nullable
    public String getAppKey() {
        return appKey;
    }

    public boolean isEnabledCrashReporter() {
        return enabledCrashReporter;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    public static final class Builder {
        private String appKey;
        /**
         * Crash reporting is on unless turned off, and the zone is REAL unless another is set.
         */
        private boolean enabledCrashReporter = true;
        private ServiceZone serviceZone = ServiceZone.REAL;

        private Builder() {
        }

        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public Builder setEnabledCrashReporter(boolean enabledCrashReporter) {
            this.enabledCrashReporter = enabledCrashReporter;
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        @NonNull
        public CynoVioLoggerConfiguration build() {
            return new CynoVioLoggerConfiguration(this);
        }
    }
}
