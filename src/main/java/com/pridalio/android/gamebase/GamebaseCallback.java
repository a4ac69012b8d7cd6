package com.pridalio.android.gamebase;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of an operation without data: a null exception means success.
 */
public interface GamebaseCallback {
    void onCallback(@Nullable GamebaseException exception);
}
