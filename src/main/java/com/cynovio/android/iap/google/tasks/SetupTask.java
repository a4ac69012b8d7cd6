/*
 * Connects the store client through the inherited startSetup in two ways: start passes the
 * listener straight on, while execute registers its own callback and blocks until it fires or 30
 * seconds pass. That callback stores the result and then releases a one-count latch, which tells
 * the waiting thread the result can be read.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.UserInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Connects the store client.
 */
public class SetupTask extends BaseGoogleIapTask<IapResult> {

    public SetupTask(@NonNull GoogleIapClient googleClient, @Nullable UserInfo userInfo) {
        super(googleClient, "SETUP", userInfo);
    }

    /**
     * Starts the setup; the listener receives its result.
     */
    @UiThread
    public void start(@NonNull IapService.SetupFinishedListener listener) {
        startSetup(listener);
    }

    /**
     * Runs the setup and waits for its result.
     */
    @NonNull
    @Override
    public IapResult execute() throws IapException {
        final AtomicReference<IapResult> resultRef = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        startSetup(result -> {
            resultRef.set(result);
            latch.countDown();
        });
        try {
            // A result that arrives after the timeout is stored but never returned. If startSetup
            // delivers its callback on the thread calling execute, the latch can't be released and
            // the call ends here.
            if (!latch.await(30, TimeUnit.SECONDS)) {
                throw IapExceptions.newTimeout("setup");
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await cleared, then reports the interruption as a
            // timeout.
            Thread.currentThread().interrupt();
            throw IapExceptions.newTimeout("setup");
        }
        return resultRef.get();
    }
}
