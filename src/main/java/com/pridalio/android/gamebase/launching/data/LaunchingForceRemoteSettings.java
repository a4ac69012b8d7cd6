/*
 * Holds the console-forced log settings as a nullable map; the field is package-private, and this
 * class gives only a getter.
 */
package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * Client settings the console forces ("launching.tcgbClient.forceRemoteSettings").
 */
public class LaunchingForceRemoteSettings extends ValueObject {
    @Nullable
    Map<String, Object> log;

    public LaunchingForceRemoteSettings() {
    }

    @Nullable
    public Map<String, Object> getLog() {
        return log;
    }
}
