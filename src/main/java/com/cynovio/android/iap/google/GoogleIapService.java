/*
 * Runs the Google Play purchase operations for IapService. Every request except setup becomes an
 * IapTask queued on one daemon worker thread, so tasks run one at a time in submission order. Each
 * task's value, IapException or runtime error becomes an IapResult passed to the caller's listener
 * through UiThreadHelper. A purchase takes two steps: launchPurchaseFlow reserves and starts the
 * store flow and keeps the payment sequence. Later the store's report enters
 * onBillingPurchasesUpdated, which processes it with that sequence and delivers the outcome to the
 * configured PurchasesUpdatedListener. The user set through setUserId is captured when each task
 * is created.
 */
package com.cynovio.android.iap.google;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapConfiguration;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapQueryPurchasesParams;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.tasks.ProcessPurchasesTask;
import com.cynovio.android.iap.google.tasks.PurchaseFlowTask;
import com.cynovio.android.iap.google.tasks.QueryActivatedPurchasesTask;
import com.cynovio.android.iap.google.tasks.QueryProductDetailsTask;
import com.cynovio.android.iap.google.tasks.QuerySubscriptionsStatusTask;
import com.cynovio.android.iap.google.tasks.RestorePurchasesTask;
import com.cynovio.android.iap.google.tasks.SetupTask;
import com.cynovio.android.util.UiThreadHelper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Google Play IAP service: runs each operation as a task on one worker thread (so operations
 * run in the order they were asked for) and delivers results on the UI thread.
 */
public class GoogleIapService implements IapService {
    private static final String TAG = "GoogleIapService";

    @NonNull
    private final GoogleIapClient client;
    @Nullable
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    @NonNull
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GoogleIapService");
        thread.setDaemon(true);
        return thread;
    });
    @Nullable
    private volatile UserInfo userInfo;
    /** The payment sequence of the billing flow in progress; read and written on the worker thread. */
    @Nullable
    private String pendingPaymentSequence;

    public GoogleIapService(@NonNull IapConfiguration configuration) {
        this.purchasesUpdatedListener = configuration.getPurchasesUpdatedListener();
        // The client's billing listener is this service's handler, so every store report and any
        // launch failure enter through onBillingPurchasesUpdated.
        this.client = new GoogleIapClient(configuration.getContext(), configuration.getAppKey(),
            configuration.getServiceZone(), this::onBillingPurchasesUpdated);
    }

    /**
     * Result callback of a task, called on the UI thread.
     */
    private interface TaskCallback<T> {
        void onResult(@NonNull IapResult result, @Nullable T value);
    }

    private <T> void run(@NonNull final IapTask<T> task, @NonNull final TaskCallback<T> callback) {
        executor.execute(() -> {
            IapResult result;
            T value = null;
            try {
                // The value stays null on any failure, so the callback then gets a failing result
                // with a null value.
                value = task.execute();
                result = new IapResult(IapResult.SUCCESS, "Success.");
            } catch (IapException e) {
                result = e.getResult();
            } catch (RuntimeException e) {
                IapLog.e(TAG, "Task failed: " + e);
                result = new IapResult(6, "Unexpected error: " + e.getMessage(), e);
            }
            final IapResult finalResult = result;
            final T finalValue = value;
            UiThreadHelper.runOnUiThread(() -> callback.onResult(finalResult, finalValue));
        });
    }

    @UiThread
    @Override
    public void startSetup(@NonNull SetupFinishedListener listener) {
        // Setup is not queued on the worker thread; SetupTask.start is called directly with the
        // user captured at this moment.
        new SetupTask(client, userInfo).start(listener);
    }

    @UiThread
    @Override
    public void dispose() {
        client.endConnection();
        // shutdown lets already queued tasks finish but accepts no new ones, and a later execute
        // call is rejected by the executor.
        executor.shutdown();
    }

    @Override
    public void setUserId(@Nullable String userId) {
        UserInfo current = userInfo;
        if (userId == null) {
            userInfo = null;
        } else if (current == null || !userId.equals(current.getUserId())) {
            userInfo = new UserInfo(userId);
        }
    }

    @Override
    public void queryProductDetails(@NonNull ProductDetailsResponseListener listener) {
        // On failure both lists passed to the listener are null.
        run(new QueryProductDetailsTask(client, userInfo), (result, value) -> listener.onProductDetailsResponse(
            result,
            value != null ? value.productDetailsList : null,
            value != null ? value.invalidProducts : null));
    }

    @Override
    public void restorePurchases(@NonNull IapQueryPurchasesParams params, @NonNull PurchasesResponseListener listener) {
        run(new RestorePurchasesTask(client, userInfo, params.isQueryAllStores()), listener::onPurchasesResponse);
    }

    @Override
    public void queryActivatedPurchases(@NonNull IapQueryPurchasesParams params,
                                        @NonNull PurchasesResponseListener listener) {
        run(new QueryActivatedPurchasesTask(client, userInfo, params.isQueryAllStores()), listener::onPurchasesResponse);
    }

    @Override
    public void querySubscriptionsStatus(boolean includeExpiredSubscriptions,
                                         @NonNull SubscriptionsStatusResponseListener listener) {
        run(new QuerySubscriptionsStatusTask(client, userInfo, includeExpiredSubscriptions),
            listener::onSubscriptionsStatusResponse);
    }

    /**
     * Reserves and launches the purchase on the worker thread. A failure before the store took over
     * is reported as a failed purchase result.
     */
    @Override
    public void launchPurchaseFlow(@NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        final PurchaseFlowTask task = new PurchaseFlowTask(client, userInfo, activity, params);
        executor.execute(() -> {
            try {
                // This field is written here and in the update handler, both on the single worker
                // thread, so they never overlap.
                pendingPaymentSequence = task.execute().getPaymentSeq();
            } catch (IapException e) {
                IapLog.e(TAG, "Failed to start the purchase: " + e);
                pendingPaymentSequence = null;
                // A failure before the store flow starts is delivered as one failed result with no
                // purchase.
                deliver(Collections.singletonList(new IapPurchaseResult(e.getResult(), null)));
            }
        });
    }

    /**
     * Billing PurchasesUpdatedListener: processes the store's report on the worker thread.
     */
    private void onBillingPurchasesUpdated(@NonNull final BillingResult billingResult,
                                           @Nullable final List<Purchase> purchases) {
        // Checked first because execute after shutdown would be rejected; reports that arrive late
        // are logged and dropped.
        if (executor.isShutdown()) {
            IapLog.w(TAG, "Purchases updated after dispose: " + billingResult);
            return;
        }
        // Captured when the report arrives, not when the queued task runs.
        final UserInfo currentUser = userInfo;
        executor.execute(() -> {
            String paymentSequence = pendingPaymentSequence;
            // Cleared before processing, so each payment sequence serves at most one store report;
            // a later report gets null.
            pendingPaymentSequence = null;
            deliver(new ProcessPurchasesTask(client, currentUser, billingResult, purchases, paymentSequence).execute());
        });
    }

    private void deliver(@NonNull final List<IapPurchaseResult> results) {
        final PurchasesUpdatedListener listener = purchasesUpdatedListener;
        // Nothing is delivered when there is no listener or when processing yields no results.
        if (listener != null && !results.isEmpty()) {
            UiThreadHelper.runOnUiThread(() -> listener.onPurchasesUpdated(results));
        }
    }
}
