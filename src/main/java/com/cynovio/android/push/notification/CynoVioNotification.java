/*
 * Shows push messages as system notifications and passes notification clicks and actions on to
 * listeners the app registers, all through static state. notify reads the current default options
 * on each call and, on API 26 and up, creates the channel. It then builds the notification with a
 * launch intent carrying the message id and posts it under that id's hash. The listener and option
 * fields are volatile, and every method reads them once into a local. handleClick and handleAction
 * drop the event when no listener is set.
 */
package com.cynovio.android.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioLog;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.action.PushAction;
import com.cynovio.android.push.notification.listener.OnActionListener;
import com.cynovio.android.push.notification.listener.OnClickListener;

/**
 * Shows push notifications and passes their clicks and actions to the app's listeners.
 */
public final class CynoVioNotification {

    private static final String TAG = "CynoVioNotification";
    /**
     * One channel serves every notification. Once a channel with this id exists, Android keeps its
     * user-facing sound and badge behaviour, so changing the options later may not change an
     * existing channel.
     */
    private static final String CHANNEL_ID = "cynovio_push_default";
    private static final String CHANNEL_NAME = "Notifications";
    /** Extra of the launch intent carrying the clicked message's id. */
    public static final String EXTRA_MESSAGE_ID = "com.cynovio.android.push.MESSAGE_ID";

    /**
     * volatile so that a listener set on one thread is seen by the thread that later dispatches;
     * null turns dispatch off.
     */
    @Nullable
    private static volatile OnClickListener sOnClickListener;
    @Nullable
    private static volatile OnActionListener sOnActionListener;
    @Nullable
    private static volatile CynoVioNotificationOptions sDefaultOptions;

    private CynoVioNotification() {
    }

    public static void setOnClickListener(@Nullable OnClickListener listener) {
        sOnClickListener = listener;
    }

    public static void setOnActionListener(@Nullable OnActionListener listener) {
        sOnActionListener = listener;
    }

    /**
     * Sets how later notifications are shown.
     */
    public static void setDefaultOptions(@NonNull Context context, @NonNull CynoVioNotificationOptions options) {
        // The context is used only for the log line and is not stored.
        sDefaultOptions = options;
        CynoVioLog.d(TAG, "setDefaultOptions() for " + context.getPackageName());
    }

    /**
     * Returns the options set with {@link #setDefaultOptions}, or the built-in ones (default
     * priority, app icon, default sound, not in the foreground, badge and sound on).
     */
    @NonNull
    public static CynoVioNotificationOptions getDefaultOptions() {
        CynoVioNotificationOptions options = sDefaultOptions;
        // When nothing has been set, a new built-in options object is made on every call rather
        // than cached, so a later setDefaultOptions takes effect on the next notify.
        return options != null ? options
                : new CynoVioNotificationOptions(Notification.PRIORITY_DEFAULT, 0, null, false, true, true);
    }

    /**
     * Shows the message as a notification, unless the app is in the foreground and the options
     * don't allow foreground notifications.
     *
     * @return whether a notification was shown
     */
    public static boolean notify(@NonNull Context context, @NonNull CynoVioPushMessage message, boolean isForeground) {
        CynoVioNotificationOptions options = getDefaultOptions();
        // Example: with the built-in defaults, foregroundEnabled is false, so a message arriving
        // with isForeground true returns false and nothing is shown.
        if (isForeground && !options.isForegroundEnabled()) {
            return false;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null; the message is then silently not shown, and the method
        // returns false.
        if (manager == null) {
            return false;
        }
        // The channel is created on every call; for an existing id, createNotificationChannel does
        // not reset its sound or badge settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setShowBadge(options.isBadgeEnabled());
            // Sound off clears the channel sound. Sound on with no Uri leaves the channel's
            // default sound in place.
            if (!options.isSoundEnabled()) {
                channel.setSound(null, null);
            } else if (options.getSound() != null) {
                channel.setSound(options.getSound(), Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            manager.createNotificationChannel(channel);
        }
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID)
                : new Notification.Builder(context);
        // An icon id of 0 means unset, so the app's own icon from its ApplicationInfo is used.
        int smallIcon = options.getSmallIcon() != 0 ? options.getSmallIcon() : context.getApplicationInfo().icon;
        builder.setSmallIcon(smallIcon)
                .setContentTitle(message.getTitle())
                .setContentText(message.getBody())
                .setPriority(options.getPriority())
                .setAutoCancel(true);
        // These builder sound settings matter below API 26; from API 26 the channel's sound
        // applies instead.
        if (options.isSoundEnabled()) {
            if (options.getSound() != null) {
                builder.setSound(options.getSound());
            } else {
                builder.setDefaults(Notification.DEFAULT_SOUND);
            }
        }
        // Null when the package has no launcher activity; the notification is then posted without
        // a content intent.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtra(EXTRA_MESSAGE_ID, message.getMessageId());
            // The message id's hash is the request code, so each message keeps its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when a request code repeats,
            // and API 31 and up require a mutability flag such as FLAG_IMMUTABLE.
            builder.setContentIntent(PendingIntent.getActivity(context, message.getMessageId().hashCode(),
                    launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // The same message id gives the same notification id, so posting it again replaces the
        // earlier notification. Two ids whose hashCode values collide also replace each other.
        manager.notify(message.getMessageId().hashCode(), builder.build());
        return true;
    }

    /**
     * Passes a notification click to the click listener.
     */
    public static void handleClick(@NonNull CynoVioPushMessage message) {
        // Read into a local once so that a concurrent setOnClickListener(null) between the check
        // and the call cannot cause a NullPointerException.
        OnClickListener listener = sOnClickListener;
        if (listener != null) {
            listener.onClick(message);
        }
    }

    /**
     * Passes a notification action to the action listener.
     */
    public static void handleAction(@NonNull PushAction action) {
        OnActionListener listener = sOnActionListener;
        if (listener != null) {
            listener.onAction(action);
        }
    }
}
