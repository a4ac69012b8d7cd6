package com.cynovio.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Process-wide state of the CynoVio SDK: application context, debug mode and the current user id.
 */
public final class CynoVioSdk {

    private static volatile boolean sDebugMode = false;
    @Nullable
    private static volatile String sUserId;
    @Nullable
    private static volatile Context sApplicationContext;

    private CynoVioSdk() {
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    /**
     * Sets the logged-in user id (null on logout).
     */
    public static void setUserId(@Nullable String userId) {
        sUserId = userId;
    }

    @Nullable
    public static String getUserId() {
        return sUserId;
    }

    /**
     * Keeps the application context; the services read their settings (manifest meta-data)
     * through it.
     */
    public static void initialize(@NonNull Context context) {
        sApplicationContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    @Nullable
    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * Returns the application meta-data value of {@code key} as a string, or null when the key
     * is absent or no context is known.
     */
    @Nullable
    public static String getMetaData(@Nullable Context context, @NonNull String key) {
        if (context == null) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData != null ? metaData.get(key) : null;
            return value != null ? value.toString() : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
