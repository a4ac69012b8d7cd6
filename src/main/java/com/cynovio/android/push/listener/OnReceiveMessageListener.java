package com.cynovio.android.push.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * Gets every push message received, with whether the app was in the foreground.
 */
public interface OnReceiveMessageListener {
    void onReceive(@NonNull CynoVioPushMessage message, boolean isForeground);
}
