package com.pridalio.android.gamebase.event.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * An SDK event: its category (e.g. "loggedOut", "serverPushAppKickout") and its data as JSON text.
 */
public class GamebaseEventMessage extends ValueObject {
    public final String category;
    @Nullable
    public final String data;

    public GamebaseEventMessage(String category, @Nullable String data) {
        this.category = category;
        this.data = data;
    }
}
