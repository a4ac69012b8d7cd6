/*
 * Wraps an IapResult as a checked exception. Its message and cause are the result's, and its text
 * shows the result code, e.g. "IapException(208): ...".
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * An IAP failure carrying its {@link IapResult}.
 */
public class IapException extends Exception {
    @NonNull
    private final IapResult result;

    public IapException(@NonNull IapResult result) {
        super(result.getMessage(), result.getCause());
        this.result = result;
    }

    @NonNull
    public IapResult getResult() {
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        return "IapException(" + result.getCode() + "): " + result.getMessage();
    }
}
