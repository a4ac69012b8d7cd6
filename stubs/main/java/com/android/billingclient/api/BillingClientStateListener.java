// Stand-in for the Play Billing client library (com.android.billingclient:billing): BillingClientStateListener.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of BillingClient.startConnection.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(@NonNull BillingResult billingResult);

    void onBillingServiceDisconnected();
}
