/*
 * Fans app foreground and background transitions out to registered listeners. startTracking
 * initializes AppLifecycleMonitor and registers this object with it, and each transition after
 * that is forwarded to every listener in the set. The set is synchronized, so adding a listener
 * that is already present returns false, and passing null fails the parameter check.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Application
import com.pridalio.android.gamebase.base.AppLifecycleMonitor
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.util.ParameterChecker
import java.util.Collections
import java.util.HashSet

internal object LifecycleTracker : AppLifecycleMonitor.Listener {
    private val listeners = Collections.synchronizedSet(HashSet<AppLifecycleMonitor.Listener?>())

    fun startTracking(application: Application) {
        Logger.d("GamebaseLifecycleTracker", "startTracking()")
        AppLifecycleMonitor.initialize(application)
        AppLifecycleMonitor.addListener(this)
    }

    fun addListener(listener: AppLifecycleMonitor.Listener?): Boolean {
        ParameterChecker.checkNotNull(listener, "listener")
        synchronized(listeners) { return listeners.add(listener) }
    }

    fun removeListener(listener: AppLifecycleMonitor.Listener?): Boolean {
        ParameterChecker.checkNotNull(listener, "listener")
        synchronized(listeners) { return listeners.remove(listener) }
    }

    override fun onEnterForeground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterForeground()")
        val listenersCopy: MutableSet<AppLifecycleMonitor.Listener?>
        // The set is copied under the lock, and the copy is iterated outside it, so listeners can
        // add or remove themselves during a callback. Call order follows HashSet iteration, which
        // is unspecified.
        synchronized(listeners) { listenersCopy = HashSet<AppLifecycleMonitor.Listener?>(listeners) }
        for (listener in listenersCopy) {
            listener?.onEnterForeground()
        }
    }

    override fun onEnterBackground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterBackground()")
        val listenersCopy: MutableSet<AppLifecycleMonitor.Listener?>
        synchronized(listeners) { listenersCopy = HashSet<AppLifecycleMonitor.Listener?>(listeners) }
        for (listener in listenersCopy) {
            listener?.onEnterBackground()
        }
    }
}
