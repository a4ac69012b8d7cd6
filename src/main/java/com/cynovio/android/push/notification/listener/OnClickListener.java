package com.cynovio.android.push.notification.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Gets the message of a clicked push notification.
 */
public interface OnClickListener {
    void onClick(@NonNull CynoVioPushMessage message);
}
