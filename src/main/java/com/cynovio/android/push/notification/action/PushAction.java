package com.cynovio.android.push.notification.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.push.message.CynoVioPushMessage;

/**
 * An action button pressed on a push notification.
 */
public final class PushAction {

    @NonNull
    private final String actionId;
    @NonNull
    private final String actionType;
    @NonNull
    private final CynoVioPushMessage message;
    @Nullable
    private final String userText;

    /**
     * @param actionType e.g. "OPEN_APP", "OPEN_URL", "REPLY", "DISMISS"
     * @param userText   the text typed for a reply action, else null
     */
    public PushAction(@NonNull String actionId, @NonNull String actionType,
                      @NonNull CynoVioPushMessage message, @Nullable String userText) {
        this.actionId = actionId;
        this.actionType = actionType;
        this.message = message;
        this.userText = userText;
    }

    @NonNull
    public String getActionId() {
        return actionId;
    }

    @NonNull
    public String getActionType() {
        return actionType;
    }

    @NonNull
    public CynoVioPushMessage getMessage() {
        return message;
    }

    @Nullable
    public String getUserText() {
        return userText;
    }
}
