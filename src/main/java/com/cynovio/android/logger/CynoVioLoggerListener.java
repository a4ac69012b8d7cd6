package com.cynovio.android.logger;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.filter.LogFilter;

/**
 * Outcome of each log entry: sent, kept back by a filter, saved for a later send, or failed.
 */
public interface CynoVioLoggerListener {

    /** The collector accepted the entry. */
    void onSuccess(@NonNull LogEntry logEntry);

    /** The collector could not be reached; the entry is kept and sent with a later one. */
    void onSave(@NonNull LogEntry logEntry);

    /** A filter kept the entry back; it is not sent. */
    void onFilter(@NonNull LogEntry logEntry, @NonNull LogFilter logFilter);

    /** The collector rejected the entry. */
    void onError(@NonNull LogEntry logEntry, @NonNull Exception exception);
}
