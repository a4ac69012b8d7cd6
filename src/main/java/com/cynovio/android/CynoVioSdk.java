package com.cynovio.android;

import androidx.annotation.Nullable;

/**
 * Process-wide state of the CynoVio SDK: debug mode and the current user id.
 */
public final class CynoVioSdk {

    private static volatile boolean sDebugMode = false;
    @Nullable
    private static volatile String sUserId;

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
}
