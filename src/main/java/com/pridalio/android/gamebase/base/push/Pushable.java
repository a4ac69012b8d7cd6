package com.pridalio.android.gamebase.base.push;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * A push adapter (e.g. FCM): its version and a check that the app is set up for it.
 */
public interface Pushable {

    @NonNull
    String getAdapterVersion();

    /**
     * @return null when the app is set up for this adapter, else the error
     */
    @Nullable
    GamebaseException validate(@NonNull Context context);
}
