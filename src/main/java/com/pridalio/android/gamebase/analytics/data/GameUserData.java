package com.pridalio.android.gamebase.analytics.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The game's data about the logged-in user, sent with Gamebase.Analytics.setGameUserData.
 */
public class GameUserData extends ValueObject {

    /** The user's level. */
    public int userLevel;
    /** The channel (server) the user plays on, if any. */
    @Nullable
    public String channelId;
    /** The user's character id, if any. */
    @Nullable
    public String characterId;
    /** The character's class id, if any. */
    @Nullable
    public String classId;

    public GameUserData(int userLevel) {
        this.userLevel = userLevel;
    }
}
