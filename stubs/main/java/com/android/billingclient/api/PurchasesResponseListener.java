// Stand-in for the Play Billing client library (com.android.billingclient:billing): PurchasesResponseListener.
package com.android.billingclient.api;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Receives the purchases owned for one product type.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases);
}
