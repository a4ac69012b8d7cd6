package com.pridalio.android.gamebase.base.push.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.Map;

/**
 * A push message as passed to the event handlers ("pushReceivedMessage", "pushClickMessage").
 */
public class GamebasePushMessage extends ValueObject {

    public String id;
    @Nullable
    public String title;
    @Nullable
    public String body;
    /** The message's other fields, plus e.g. "isForeground" for a received message. */
    public Map<String, Object> extras;
}
