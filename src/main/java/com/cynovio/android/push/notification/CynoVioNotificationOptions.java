package com.cynovio.android.push.notification;

import android.net.Uri;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * How push notifications are shown.
 */
public final class CynoVioNotificationOptions {

    private final int priority;
    @DrawableRes
    private final int smallIcon;
    @Nullable
    private final Uri sound;
    private final boolean foregroundEnabled;
    private final boolean badgeEnabled;
    private final boolean soundEnabled;

    /**
     * @param priority          android.app.Notification priority (-2..2)
     * @param smallIcon         drawable id of the small icon; 0 = the app icon
     * @param sound             sound to play; null = the default notification sound
     * @param foregroundEnabled whether a notification is shown while the app is in the foreground
     */
    public CynoVioNotificationOptions(int priority, @DrawableRes int smallIcon, @Nullable Uri sound,
                                      boolean foregroundEnabled, boolean badgeEnabled,
                                      boolean soundEnabled) {
        this.priority = priority;
        this.smallIcon = smallIcon;
        this.sound = sound;
        this.foregroundEnabled = foregroundEnabled;
        this.badgeEnabled = badgeEnabled;
        this.soundEnabled = soundEnabled;
    }

    public int getPriority() {
        return priority;
    }

    @DrawableRes
    public int getSmallIcon() {
        return smallIcon;
    }

    @Nullable
    public Uri getSound() {
        return sound;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isBadgeEnabled() {
        return badgeEnabled;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }
}
