package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

/**
 * A game's handler of SDK events (logged out, server push, push message, ...).
 */
public interface GamebaseEventHandler {
    void onReceive(GamebaseEventMessage message);
}
