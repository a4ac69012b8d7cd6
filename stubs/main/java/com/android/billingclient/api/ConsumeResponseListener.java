// Stand-in for the Play Billing client library (com.android.billingclient:billing): ConsumeResponseListener.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of a consumption.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String purchaseToken);
}
