package com.pridalio.android.gamebase.community;

/**
 * The core's community module.
 */
public class GamebaseCommunity {
    public GamebaseCommunity() {
    }
}
