/*
 * Scans the store's purchases, in-app first and then subscriptions, for ones in PURCHASED state,
 * not yet acknowledged and with a readable payment sequence, and runs each through reprocess. If
 * the purchase has a user key, reprocess rebuilds the transaction from it. Otherwise it builds one
 * from the current store price and the current user id. It then verifies the transaction with the
 * server, consumes or acknowledges the purchase and marks verification complete. Each purchase
 * yields its own result, framed by start and end log calls.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.PurchasePayload;
import com.cynovio.android.iap.google.UserInfo;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.iap.google.transaction.Transactions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finishes purchases the store still holds unfinished (purchased but neither consumed nor
 * acknowledged), for example after the app stopped during a purchase. A purchase with a user key
 * is verified with its transaction; a legacy one that only carries its payment sequence is
 * verified by price (store price and the current user). Purchases without a payment sequence
 * can't be matched with a reservation and are left alone.
 */
public class ReprocessLegacyPurchasesTask extends BaseGoogleIapTask<List<IapPurchaseResult>> {

    /**
     * The caller supplies the task name, so the same work can be logged under different task
     * names.
     */
    public ReprocessLegacyPurchasesTask(@NonNull GoogleIapClient googleClient, @NonNull String taskName,
                                        @Nullable UserInfo userInfo) {
        super(googleClient, taskName, userInfo);
    }

    @NonNull
    @Override
    public List<IapPurchaseResult> execute() throws IapException {
        List<IapPurchaseResult> results = new ArrayList<>();
        for (String skuType : new String[]{BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS}) {
            for (Purchase purchase : queryPurchases(skuType)) {
                // Pending purchases and purchases already acknowledged are skipped.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged()) {
                    continue;
                }
                // A purchase whose payment sequence can't be read gets no entry in the results,
                // unlike a purchase that fails later in reprocess, which gets a failed result.
                if (tryGetPaymentSequence(purchase) == null) {
                    continue;
                }
                results.add(reprocess(purchase, skuType));
            }
        }
        return results;
    }

    @NonNull
    private IapPurchaseResult reprocess(@NonNull Purchase purchase, @NonNull String skuType) {
        logReprocessStarted(purchase);
        IapPurchaseResult result;
        try {
            // Parsed up front because both branches need it afterwards: its payment sequence for
            // the price-based transaction and its product type to choose consume or acknowledge.
            PurchasePayload payload = GoogleTaskUtils.Converter.getPayload(purchase);
            Transaction transaction;
            if (GoogleTaskUtils.Converter.getUserKey(purchase) != null) {
                transaction = GoogleTaskUtils.Converter.toPurchaseTransaction(purchase);
            } else {
                String productId = getProductIdFromPurchase(purchase);
                // Looks the product up under the SKU type it was found in; an empty answer is
                // reported as product not found.
                List<SkuDetails> skuDetailsList = querySkuDetailsList(skuType, Collections.singletonList(productId));
                if (skuDetailsList.isEmpty()) {
                    throw IapExceptions.newProductNotFound(productId);
                }
                SkuDetails skuDetails = skuDetailsList.get(0);
                // The price is the store's current price and requireUserId gives the current
                // user's id, not values recorded in the purchase.
                transaction = Transactions.newPaymentTransaction(payload.getPaymentSequence(),
                    skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), requireUserId());
            }
            IapPurchase iapPurchase = verifyPurchase(purchase, transaction);
            if (GoogleTaskUtils.Converter.isConsumable(payload.getProductType())) {
                consumePurchase(purchase);
            } else {
                acknowledgePurchase(purchase);
            }
            completeVerification(iapPurchase);
            result = new IapPurchaseResult(new IapResult(IapResult.SUCCESS, "Success."), iapPurchase);
        } catch (IapException e) {
            result = new IapPurchaseResult(e.getResult(), null);
        }
        logReprocessEnded(purchase);
        return result;
    }
}
