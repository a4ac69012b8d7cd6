/*
 * Keeps one process-wide list of event handlers and hands each message to them synchronously.
 * Registration and delivery lock the same list, but delivery walks a copy, so a handler that adds
 * or removes handlers while notified changes only later rounds.
 */
package com.pridalio.android.gamebase.event;

import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the game's event handlers and delivers each event message to all of them, on the caller's thread.
 */
public final class GamebaseEventHandlerManager {
    private static final String TAG = "GamebaseEventHandlerManager";
    private static final List<GamebaseEventHandler> handlers = new ArrayList<>();

    private GamebaseEventHandlerManager() {
    }

    public static void add(GamebaseEventHandler handler) {
        synchronized (handlers) {
            // Null and duplicate handlers are dropped, so a handler added twice still gets each
            // event once.
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void remove(GamebaseEventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public static void removeAll() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    public static void notifyEvent(GamebaseEventMessage message) {
        List<GamebaseEventHandler> copy;
        synchronized (handlers) {
            copy = new ArrayList<>(handlers);
        }
        // Reading message.category here means a null message throws before any handler runs.
        Logger.d(TAG, "notifyEvent(" + message.category + ") to " + copy.size() + " handler(s)");
        for (GamebaseEventHandler handler : copy) {
            // An exception from one handler is logged, and the handlers after it still get the
            // message.
            try {
                handler.onReceive(message);
            } catch (Exception e) {
                Logger.w(TAG, "Exception from an event handler: " + e.getMessage());
            }
        }
    }

    /**
     * Same as {@link #notifyEvent(GamebaseEventMessage)}.
     */
    public static void post(GamebaseEventMessage message) {
        notifyEvent(message);
    }
}
