/*
 * Holds the loggedOut event data parsed from JSON; extras stays as raw JSON text for the receiver
 * to parse itself.
 */
package com.pridalio.android.gamebase.event.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Data of the "loggedOut" event: {"message": .., "extras": "<JSON text>"}.
 */
public class GamebaseEventLoggedOutData extends ValueObject {
    @Nullable
    public String message;
    @Nullable
    public String extras;

    @Nullable
    public static GamebaseEventLoggedOutData from(@Nullable String json) {
        // Null or empty input yields null without a parse attempt.
        if (json == null || json.isEmpty()) {
            return null;
        }
        return fromJson(json, GamebaseEventLoggedOutData.class);
    }
}
