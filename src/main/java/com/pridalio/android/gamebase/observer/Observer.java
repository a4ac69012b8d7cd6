package com.pridalio.android.gamebase.observer;

/**
 * A game's observer of SDK state changes (launching status, heartbeat, network).
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
