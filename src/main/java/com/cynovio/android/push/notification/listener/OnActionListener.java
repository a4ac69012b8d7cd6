package com.cynovio.android.push.notification.listener;

import androidx.annotation.NonNull;

import com.cynovio.android.push.notification.action.PushAction;

/**
 * Gets the action button pressed on a push notification.
 */
public interface OnActionListener {
    void onAction(@NonNull PushAction action);
}
