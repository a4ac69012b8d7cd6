/*
 * Reports app-wide foreground and background changes from one set of activity lifecycle callbacks
 * registered on the Application. No change is reported until initialize has hooked the callbacks
 * and reset the count of started activities. onActivityStarted and onActivityStopped change that
 * count under the class lock, then notify listeners outside the lock, working on a copy of the
 * list. Because of the copy, listeners can add or remove themselves while they are being notified.
 * The listener list and the counter are guarded by separate locks.
 */
package com.pridalio.android.gamebase.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the app goes to the foreground (first started activity) and to the background
 * (last activity stopped), by counting started activities.
 */
public final class AppLifecycleMonitor {
    /**
     * Receives foreground/background changes.
     */
    public interface Listener {
        void onEnterForeground();

        void onEnterBackground();
    }

    private static final List<Listener> listeners = new ArrayList<>();
    private static Application registeredApplication;
    private static int startedActivities = 0;

    private static final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
            boolean enter;
            synchronized (AppLifecycleMonitor.class) {
                startedActivities++;
                // Only the step from 0 to 1 counts as entering; starting a second activity while
                // one is visible makes 2 and notifies nobody.
                enter = startedActivities == 1;
            }
            if (enter) {
                for (Listener listener : copyListeners()) {
                    listener.onEnterForeground();
                }
            }
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
            boolean leave;
            synchronized (AppLifecycleMonitor.class) {
                // The guard keeps the count from going below zero, for example when an activity
                // started before initialize reset the count is stopped afterwards.
                if (startedActivities > 0) {
                    startedActivities--;
                }
                leave = startedActivities == 0;
            }
            if (leave) {
                for (Listener listener : copyListeners()) {
                    listener.onEnterBackground();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };

    private AppLifecycleMonitor() {
    }

    /**
     * Registers with the application once; later calls with the same application do nothing.
     */
    public static synchronized void initialize(Application application) {
        if (registeredApplication == application) {
            return;
        }
        // When switching to another application, the monitor first unregisters from the old one so
        // that its activities no longer move the count.
        if (registeredApplication != null) {
            registeredApplication.unregisterActivityLifecycleCallbacks(callbacks);
        }
        registeredApplication = application;
        // Reset because the new registration has not yet seen any activity start.
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public static void addListener(Listener listener) {
        synchronized (listeners) {
            // Adding a listener twice keeps a single entry, so that listener is notified once per
            // change.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(Listener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private static List<Listener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
