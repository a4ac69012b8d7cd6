/*
 * Forwards Gamebase.Launching queries to GamebaseSystemInfo and CoreProvider as a process-wide
 * singleton, reading their current launching state on each call.
 */
package com.pridalio.android.gamebase;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;

/**
 * The launching information for {@code Gamebase.Launching}.
 */
public final class LaunchingWrapper {
    private static final LaunchingWrapper INSTANCE = new LaunchingWrapper();

    private LaunchingWrapper() {
    }

    public static LaunchingWrapper getInstance() {
        return INSTANCE;
    }

    public boolean isSandbox() {
        return GamebaseSystemInfo.getInstance().isSandbox();
    }

    @Nullable
    public LaunchingInfo getLaunchingInformation() {
        return CoreProvider.getInstance().getLaunchingInfo();
    }

    /**
     * The launching status code, or 0 before the launching was received.
     */
    public int getLaunchingStatus() {
        LaunchingStatus status = CoreProvider.getInstance().getLaunchingStatus();
        // Example: while CoreProvider holds no launching status this yields 0; otherwise it yields
        // the status object's own code.
        return status != null ? status.getCode() : 0;
    }
}
