package com.pridalio.android.gamebase.serverpush;

/**
 * A game's handler of server pushes: gets the push id and the push as JSON text.
 */
public interface ServerPushEvent {
    void onReceive(String type, String data);
}
