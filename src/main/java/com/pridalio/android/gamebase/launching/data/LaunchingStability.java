/*
 * Holds the stability-log switch, level and app key. The level is kept as text, not parsed.
 */
package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Stability-log settings of the launching ("launching.tcgbClient.stability").
 */
public class LaunchingStability extends ValueObject {
    /**
     * A boolean field, so it reads false when never set.
     */
    boolean useFlag;
    @Nullable
    String logLevel;
    @Nullable
    String appKey;

    public LaunchingStability() {
    }

    public boolean isUseFlag() {
        return useFlag;
    }

    @Nullable
    public String getLogLevel() {
        return logLevel;
    }

    @Nullable
    public String getAppKey() {
        return appKey;
    }
}
