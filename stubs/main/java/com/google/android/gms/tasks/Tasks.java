// Stand-in for Google Play services Tasks (com.google.android.gms.tasks.Tasks): makes finished tasks.
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Only these three finished-task factories exist here; Play services' Tasks also has await, call
 * and whenAll.
 */
public final class Tasks {
    private Tasks() {
    }

    @NonNull
    public static <TResult> Task<TResult> forResult(@Nullable TResult result) {
        return new Task<>(result, null, false);
    }

    @NonNull
    public static <TResult> Task<TResult> forException(@NonNull Exception exception) {
        return new Task<>(null, exception, false);
    }

    @NonNull
    public static <TResult> Task<TResult> forCanceled() {
        return new Task<>(null, null, true);
    }
}
