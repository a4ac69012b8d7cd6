package com.cynovio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import java.util.List;

/**
 * The in-app purchase service of one store. Every listener is called on the UI thread.
 */
public interface IapService {

    /**
     * Receives the results of purchases (from a purchase flow or reported by the store).
     */
    interface PurchasesUpdatedListener {
        void onPurchasesUpdated(@NonNull List<IapPurchaseResult> purchaseResults);
    }

    /**
     * Receives the outcome of the service setup.
     */
    interface SetupFinishedListener {
        void onSetupFinished(@NonNull IapResult result);
    }

    /**
     * Receives the purchasable products (with store details) and the products the store can't sell.
     */
    interface ProductDetailsResponseListener {
        void onProductDetailsResponse(@NonNull IapResult result,
                                      @Nullable List<IapProductDetails> productDetailsList,
                                      @Nullable List<IapProduct> invalidProducts);
    }

    /**
     * Receives queried purchases.
     */
    interface PurchasesResponseListener {
        void onPurchasesResponse(@NonNull IapResult result, @Nullable List<IapPurchase> purchases);
    }

    /**
     * Receives queried subscription statuses.
     */
    interface SubscriptionsStatusResponseListener {
        void onSubscriptionsStatusResponse(@NonNull IapResult result,
                                           @Nullable List<IapSubscriptionStatus> subscriptionStatuses);
    }

    @UiThread
    void startSetup(@NonNull SetupFinishedListener listener);

    @UiThread
    void dispose();

    /**
     * Sets the user whose purchases the service handles (null when nobody is logged in).
     */
    void setUserId(@Nullable String userId);

    void queryProductDetails(@NonNull ProductDetailsResponseListener listener);

    /**
     * Reprocesses unfinished purchases, then queries the consumable purchases not yet consumed.
     */
    void restorePurchases(@NonNull IapQueryPurchasesParams params, @NonNull PurchasesResponseListener listener);

    void queryActivatedPurchases(@NonNull IapQueryPurchasesParams params, @NonNull PurchasesResponseListener listener);

    void querySubscriptionsStatus(boolean includeExpiredSubscriptions,
                                  @NonNull SubscriptionsStatusResponseListener listener);

    /**
     * Starts a purchase; the result arrives through the configuration's PurchasesUpdatedListener.
     */
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params);
}
