/*
 * Handles the store's report after a billing flow. On success, processPurchase takes each reported
 * purchase on its own. A pending purchase gets a pending result. Any other purchase has its
 * transaction rebuilt, is verified by the server, is consumed or acknowledged in the store and is
 * then marked complete. Any other report, or a success with no purchase list, is logged against
 * the pending payment sequence when one is known and yields a single result built from the billing
 * result.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.PurchasePayload;
import com.cynovio.android.iap.google.UserInfo;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles what the store reported after a billing flow: each purchase is verified by the server,
 * consumed or acknowledged in the store, and marked VERIFY_COMPLETED; a canceled or failed flow
 * gives one failed result.
 */
public class ProcessPurchasesTask extends BaseGoogleIapTask<List<IapPurchaseResult>> {
    /**
     * Result code given to purchases still pending in the store; they get no IapPurchase and are
     * neither verified nor finished here.
     */
    public static final int PURCHASE_PENDING_CODE = 209;

    @NonNull
    private final BillingResult billingResult;
    @Nullable
    private final List<Purchase> purchases;
    @Nullable
    private final String pendingPaymentSequence;

    /**
     * @param pendingPaymentSequence The payment sequence of the flow in progress, if any.
     */
    public ProcessPurchasesTask(@NonNull GoogleIapClient googleClient, @Nullable UserInfo userInfo,
                                @NonNull BillingResult billingResult, @Nullable List<Purchase> purchases,
                                @Nullable String pendingPaymentSequence) {
        super(googleClient, "PROCESS_PURCHASES", userInfo);
        this.billingResult = billingResult;
        this.purchases = purchases;
        this.pendingPaymentSequence = pendingPaymentSequence;
    }

    @NonNull
    @Override
    public List<IapPurchaseResult> execute() {
        List<IapPurchaseResult> results = new ArrayList<>();
        int code = billingResult.getResponseCode();
        // An OK response with a null list falls through to the failure path, where a pending
        // sequence is logged as failed because OK is not USER_CANCELED; an OK response with an
        // empty list returns an empty result list.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                results.add(processPurchase(purchase));
            }
            return results;
        }
        if (pendingPaymentSequence != null) {
            if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                logPurchaseCanceled(pendingPaymentSequence);
            } else {
                logPurchaseFailedById(pendingPaymentSequence);
            }
        }
        // Exactly one result, carrying no purchase.
        results.add(new IapPurchaseResult(GoogleIapClient.toIapResult(billingResult), null));
        return results;
    }

    @NonNull
    private IapPurchaseResult processPurchase(@NonNull Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            logPurchasePending(purchase);
            return new IapPurchaseResult(new IapResult(PURCHASE_PENDING_CODE,
                "The purchase is pending: " + purchase.getProducts()), null);
        }
        logStorePurchaseSuccess(purchase);
        // Each purchase's IapException is caught here, so one failing purchase does not stop the
        // loop in execute from handling the rest.
        try {
            PurchaseTransaction transaction = GoogleTaskUtils.Converter.toPurchaseTransaction(purchase);
            // Verification comes first: if the server rejects the purchase, the exception skips
            // finishPurchase, so the store purchase stays unconsumed and unacknowledged.
            IapPurchase iapPurchase = verifyPurchase(purchase, transaction);
            finishPurchase(purchase, transaction.getPayload());
            // Runs only after consume or acknowledge returned without an exception.
            completeVerification(iapPurchase);
            return new IapPurchaseResult(new IapResult(IapResult.SUCCESS, "Success."), iapPurchase);
        } catch (IapException e) {
            return new IapPurchaseResult(e.getResult(), null);
        }
    }

    private void finishPurchase(@NonNull Purchase purchase, @NonNull PurchasePayload payload) throws IapException {
        // Chosen by the server product type in the payload, not by the store's SKU type.
        if (GoogleTaskUtils.Converter.isConsumable(payload.getProductType())) {
            consumePurchase(purchase);
        } else {
            acknowledgePurchase(purchase);
        }
    }
}
