package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

/**
 * One IAP operation, run on a worker thread.
 *
 * @param <T> The task result type.
 */
public abstract class IapTask<T> {
    /**
     * Runs the operation and returns its result.
     *
     * @throws IapException The error that ended the operation.
     */
    @WorkerThread
    @NonNull
    public abstract T execute() throws IapException;
}
