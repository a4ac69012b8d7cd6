package com.pridalio.android.gamebase.base.push.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A push notification action as passed to the event handlers ("pushClickAction").
 */
public class GamebasePushAction extends ValueObject {

    public String actionId;
    /** e.g. "OPEN_APP", "OPEN_URL", "REPLY", "DISMISS". */
    public String actionType;
    public GamebasePushMessage message;
    /** The text typed for a reply action, else null. */
    @Nullable
    public String userText;
}
