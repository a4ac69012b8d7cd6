/*
 * Picks the in-app purchase service for the store code in an IapConfiguration. The Google Play
 * code yields GoogleIapService. Any other code yields a private fallback whose every request ends
 * with a not-supported result built from the configured store code. The fallback hands each
 * listener callback to UiThreadHelper.runOnUiThread, so callers receive failures through the same
 * listeners and thread helper that the Google service uses for its own results.
 */
package com.cynovio.android.iap;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.google.GoogleIapService;
import com.cynovio.android.util.UiThreadHelper;

import java.util.Collections;

/**
 * Creates the IAP service of a store.
 */
public final class IapServices {
    /**
     * Only the static factory is meant to be used; the private constructor stops instantiation.
     */
    private IapServices() {
    }

    /**
     * "GG" (Google Play) gives the Google service; any other store code gives a service that answers
     * every request with a not-supported result (-2).
     */
    @NonNull
    public static IapService newService(@NonNull IapConfiguration configuration) {
        // The comparison ignores case, so "gg" also selects Google. A null store code falls
        // through to the fallback because equalsIgnoreCase returns false for null.
        if ("GG".equalsIgnoreCase(configuration.getStoreCode())) {
            return new GoogleIapService(configuration);
        }
        return new NotSupportedIapService(configuration);
    }

    /**
     * The service of a store this SDK has no client for.
     */
    private static final class NotSupportedIapService implements IapService {
        @NonNull
        private final IapConfiguration configuration;

        NotSupportedIapService(@NonNull IapConfiguration configuration) {
            this.configuration = configuration;
        }

        @NonNull
        private IapResult notSupported() {
            // A fresh result is built on each call, and its message names the store, e.g. "The
            // store is not supported: XX" for code "XX".
            return new IapResult(-2, "The store is not supported: " + configuration.getStoreCode());
        }

        @Override
        public void startSetup(@NonNull SetupFinishedListener listener) {
            final IapResult result = notSupported();
            // The result is built before posting, so the lambda captures only a final value.
            UiThreadHelper.runOnUiThread(() -> listener.onSetupFinished(result));
        }

        @Override
        public void dispose() {
            IapLog.d("IapServices", "Disposed the service of " + configuration.getStoreCode());
        }

        @Override
        public void setUserId(@Nullable String userId) {
            // The id is only logged; nothing is kept.
            IapLog.d("IapServices", "User of the unsupported store " + configuration.getStoreCode() + ": " + userId);
        }

        @Override
        public void queryProductDetails(@NonNull ProductDetailsResponseListener listener) {
            final IapResult result = notSupported();
            UiThreadHelper.runOnUiThread(() -> listener.onProductDetailsResponse(result, null, null));
        }

        @Override
        public void restorePurchases(@NonNull IapQueryPurchasesParams params, @NonNull PurchasesResponseListener listener) {
            final IapResult result = notSupported();
            UiThreadHelper.runOnUiThread(() -> listener.onPurchasesResponse(result, null));
        }

        @Override
        public void queryActivatedPurchases(@NonNull IapQueryPurchasesParams params, @NonNull PurchasesResponseListener listener) {
            final IapResult result = notSupported();
            UiThreadHelper.runOnUiThread(() -> listener.onPurchasesResponse(result, null));
        }

        @Override
        public void querySubscriptionsStatus(boolean includeExpiredSubscriptions,
                                             @NonNull SubscriptionsStatusResponseListener listener) {
            final IapResult result = notSupported();
            UiThreadHelper.runOnUiThread(() -> listener.onSubscriptionsStatusResponse(result, null));
        }

        @Override
        public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
            // Purchase outcomes have no per-call listener, so they go to the configuration's
            // listener. Without one, the request produces no report at all.
            final PurchasesUpdatedListener listener = configuration.getPurchasesUpdatedListener();
            if (listener != null) {
                // The purchase part is null because no purchase took place.
                final IapPurchaseResult result = new IapPurchaseResult(notSupported(), null);
                UiThreadHelper.runOnUiThread(() -> listener.onPurchasesUpdated(Collections.singletonList(result)));
            }
        }
    }
}
