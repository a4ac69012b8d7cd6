package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A level-up of the logged-in user, sent with Gamebase.Analytics.traceLevelUp.
 */
public class LevelUpData extends ValueObject {

    /** The level reached. */
    public int userLevel;
    /** When the level was reached, epoch milliseconds. */
    public long levelUpTime;

    public LevelUpData(int userLevel, long levelUpTime) {
        this.userLevel = userLevel;
        this.levelUpTime = levelUpTime;
    }
}
