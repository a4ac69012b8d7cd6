/*
 * Wraps the name of the filter that held back a log entry, passed with that entry to
 * LoggerListener.onFilter; the name is fixed at construction.
 */
package com.pridalio.android.gamebase.toastlogger.data;

import androidx.annotation.NonNull;

/**
 * The filter that kept a log entry back.
 */
public class LogFilter {

    @NonNull
    private final String name;

    public LogFilter(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        return "LogFilter{name='" + name + "'}";
    }
}
