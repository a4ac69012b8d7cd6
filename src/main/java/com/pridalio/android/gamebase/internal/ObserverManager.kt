/*
 * Holds a process-wide set of observers and hands every message passed to notifyObservers to each
 * of them.
 */
package com.pridalio.android.gamebase.internal

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverMessage
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Keeps the game's observers and tells them of state changes.
 */
object ObserverManager {
    private const val TAG = "ObserverManager"
    /**
     * A copy-on-write set: adding an observer twice keeps one copy, and a loop over the set works
     * on a snapshot, so observers may add or remove themselves while being notified.
     */
    private val observers = CopyOnWriteArraySet<Observer>()

    fun addObserver(observer: Observer) {
        observers.add(observer)
    }

    fun removeObserver(observer: Observer) {
        observers.remove(observer)
    }

    fun removeAllObservers() {
        observers.clear()
    }

    fun notifyObservers(message: ObserverMessage) {
        Logger.d(TAG, "notifyObservers(${message.type})")
        for (observer in observers) {
            // An exception from one observer is logged, and the rest still get the message.
            try {
                observer.onUpdate(message)
            } catch (e: Exception) {
                Logger.w(TAG, "Exception from an observer: ${e.message}")
            }
        }
    }
}
