/*
 * Gives the game one static entry point for server-push handlers: the single instance keeps no
 * state and passes each add, remove and remove-all call on unchanged to ServerPushEventManager's
 * own instance, which holds the handlers.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

/**
 * Static entry for the game's server-push handlers; they are kept by {@link ServerPushEventManager}.
 */
public final class ServerPushWrapper {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ServerPushWrapper INSTANCE = new ServerPushWrapper();

    private ServerPushWrapper() {
    }

    public static ServerPushWrapper getInstance() {
        return INSTANCE;
    }

    public void addEvent(ServerPushEvent event) {
        ServerPushEventManager.getInstance().addEvent(event);
    }

    public void removeEvent(ServerPushEvent event) {
        ServerPushEventManager.getInstance().removeEvent(event);
    }

    public void removeAllEvents() {
        ServerPushEventManager.getInstance().removeAllEvents();
    }
}
