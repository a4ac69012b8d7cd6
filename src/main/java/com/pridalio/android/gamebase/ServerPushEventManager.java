/*
 * Keeps a list of server push listeners and fans each incoming push out to them, then to the
 * general event handlers. The list is guarded by locking on itself. `notifyServerPush` copies it
 * under the lock and calls the listeners outside it, so a listener may add or remove listeners
 * without deadlock or concurrent modification.
 */
package com.pridalio.android.gamebase;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hands server pushes to the game: to each {@link ServerPushEvent} (push id, push JSON) and to the
 * event handlers as category "serverPush" + capitalised push id (e.g. "serverPushAppKickout").
 */
public final class ServerPushEventManager {
    private static final String TAG = "ServerPushEventManager";
    private static final ServerPushEventManager INSTANCE = new ServerPushEventManager();

    private final List<ServerPushEvent> events = new ArrayList<>();

    private ServerPushEventManager() {
    }

    public static ServerPushEventManager getInstance() {
        return INSTANCE;
    }

    public void addEvent(ServerPushEvent event) {
        synchronized (events) {
            // Null and already-registered listeners are ignored, so each registered listener is
            // called at most once per push.
            if (event != null && !events.contains(event)) {
                events.add(event);
            }
        }
    }

    public void removeEvent(ServerPushEvent event) {
        synchronized (events) {
            events.remove(event);
        }
    }

    public void removeAllEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    public void notifyServerPush(ServerPushData data) {
        // A null push id becomes empty, which still notifies listeners and gives the bare category
        // "serverPush".
        String pushId = data.getPushId() == null ? "" : data.getPushId();
        String json = data.toJsonString();
        Logger.d(TAG, "notifyServerPush(" + pushId + ")");

        List<ServerPushEvent> copy;
        synchronized (events) {
            copy = new ArrayList<>(events);
        }
        for (ServerPushEvent event : copy) {
            try {
                event.onReceive(pushId, json);
            } catch (Exception e) {
                Logger.w(TAG, "Exception from a ServerPushEvent: " + e.getMessage());
            }
        }

        // Example: push id "kickout" gives category "serverPushKickout"; only the first
        // character's case changes.
        String category = "serverPush" + (pushId.isEmpty() ? "" : pushId.substring(0, 1).toUpperCase(Locale.US) + pushId.substring(1));
        GamebaseEventHandlerManager.notifyEvent(new GamebaseEventMessage(category, json));
    }
}
