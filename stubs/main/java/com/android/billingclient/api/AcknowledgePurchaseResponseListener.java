// Stand-in for the Play Billing client library (com.android.billingclient:billing): AcknowledgePurchaseResponseListener.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of an acknowledgement.
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult);
}
