package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * A store client.
 */
public interface IapClient {
    /**
     * Receives the outcome of the store setup.
     */
    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }
}
