package com.pridalio.android.gamebase.toastlogger.data;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Outcome of each entry sent with Gamebase.Logger.
 */
public interface LoggerListener {

    /** The collector accepted the entry. */
    void onSuccess(@NonNull LogEntry logEntry);

    /** A filter kept the entry back. */
    void onFilter(@NonNull LogEntry logEntry, @NonNull LogFilter logFilter);

    /** The collector could not be reached; the entry is sent later. */
    void onSave(@NonNull LogEntry logEntry);

    /** Sending failed. */
    void onError(@NonNull LogEntry logEntry, @NonNull GamebaseException exception);
}
