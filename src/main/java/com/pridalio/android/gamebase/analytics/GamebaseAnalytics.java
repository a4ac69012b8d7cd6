package com.pridalio.android.gamebase.analytics;

/**
 * The core's analytics module.
 */
public class GamebaseAnalytics {
    public GamebaseAnalytics() {
    }
}
