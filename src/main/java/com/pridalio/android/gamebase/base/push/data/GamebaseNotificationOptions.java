package com.pridalio.android.gamebase.base.push.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * How push notifications are shown on the device.
 */
public class GamebaseNotificationOptions extends ValueObject {

    /** Whether a notification is shown while the app is in the foreground. */
    public boolean foregroundEnabled = false;
    /** Whether the app icon shows a badge. */
    public boolean badgeEnabled = true;
    /** Whether a sound is played. */
    public boolean soundEnabled = true;
    /** android.app.Notification priority, -2 (min) .. 2 (max). */
    public int priority = 0;
    /** Drawable (or mipmap) resource name of the small icon; null = the app icon. */
    @Nullable
    public String smallIconName;
    /** Raw resource name of the sound; null = the default sound. */
    @Nullable
    public String soundFileName;

    public GamebaseNotificationOptions() {
    }

    /**
     * Reads options from their JSON form ({@link #toJsonString()}).
     */
    @NonNull
    public static GamebaseNotificationOptions from(@NonNull String json) {
        return ValueObject.fromJson(json, GamebaseNotificationOptions.class);
    }
}
