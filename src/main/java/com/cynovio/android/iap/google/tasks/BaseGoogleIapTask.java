package com.cynovio.android.iap.google.tasks;

import android.app.Activity;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapService;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.IapTask;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.PurchasePayload;
import com.cynovio.android.iap.google.UserInfo;
import com.cynovio.android.iap.google.audit.AuditMetadata;
import com.cynovio.android.iap.google.audit.IapAuditor;
import com.cynovio.android.iap.google.transaction.PaymentTransaction;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.google.transaction.Transaction;
import com.cynovio.android.iap.google.transaction.Transactions;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.PurchaseEventParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.iap.util.IapHelper;
import com.cynovio.android.util.TextUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Google Play Billing implementation class for product tasks.
 *
 * @param <T> The task result type.
 */
abstract class BaseGoogleIapTask<T> extends IapTask<T> {

    public static final String TAG = "GoogleIapTask";

    @NonNull
    private final GoogleIapClient googleClient;
    @NonNull
    private final String taskName;
    @Nullable
    private final UserInfo userInfo;
    @NonNull
    private final IapAuditor auditor;

    /**
     * Constructor
     *
     * @param googleClient      The Google IAP client
     * @param taskName          The task name
     * @param userInfo          The user information.
     */
    BaseGoogleIapTask(@NonNull GoogleIapClient googleClient,
                      @NonNull String taskName,
                      @Nullable UserInfo userInfo) {
        // Production path: the auditor is built from the same client. The four-argument
        // constructor lets tests inject their own auditor.
        this(googleClient, taskName, userInfo, IapAuditor.create(googleClient));
    }

    @Nullable
    private String getUserId() {
        return userInfo != null ? userInfo.getUserId() : null;
    }

    @NonNull
    String[] getSupportedProductTypes() {
        return googleClient.getSupportedProductTypes();
    }

    @WorkerThread
    void logPurchasingFailed(@NonNull String paymentSequence) {
        logPurchaseEventById(paymentSequence, "STORE", "PURCHASING", "fail");
    }

    /**
     * Request product list.
     *
     * @return The product list.
     * @throws IapException The error that occurred while requesting the product list.
     */
    @WorkerThread
    @NonNull
    List<IapProduct> queryProducts() throws IapException {
        // Built with the same parameters as queryProduct. Failures are logged, audited and
        // rethrown unchanged.
        QueryProductDetailsParams params =
            QueryProductDetailsParams.newBuilder().setActivated(false).build();
        try {
            return googleClient.queryProducts(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product list." + e);
            logAuditError("QUERY_PRODUCTS", e);
            throw e;
        }
    }

    @NonNull
    UserInfo requireUserInfo() throws IapException {
        if (userInfo == null) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            logAuditError("CHECK_USER_ID", exception);
            throw exception;
        }
        return userInfo;
    }

    /**
     * Require the user Id of the current user.
     *
     * @return The user Id.
     * @throws IapException If user ID is not registered.
     */
    @AnyThread
    @NonNull
    String requireUserId() throws IapException {
        // Both a missing UserInfo and a null or empty user ID fail the same way and are audited
        // under CHECK_USER_ID.
        String userId = getUserId();
        if (TextUtil.isEmpty(userId)) {
            IapException exception = IapExceptions.USER_ID_NOT_REGISTERED;
            logAuditError("CHECK_USER_ID", exception);
            throw exception;
        }
        return userId;
    }

    /**
     * Request product information with the specified product ID.
     *
     * @param productId The product ID.
     * @return The {@link IapProduct} object corresponding to the product ID.
     * @throws IapException The error that occurred while requesting product information.
     */
    @WorkerThread
    @NonNull
    IapProduct queryProduct(@NonNull String productId) throws IapException {
        QueryProductDetailsParams params =
            QueryProductDetailsParams.newBuilder().setActivated(false).build();
        try {
            // Looks the product up through the client's cached query rather than queryProducts. A
            // failure is audited with the requested product ID.
            return googleClient.queryCachedProduct(params, productId);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product." + e);
            logAuditErrorWithMeta("QUERY_PRODUCT", e,
                AuditMetadata.newBuilder().setProductId(productId).build());
            throw e;
        }
    }

    /**
     * Request product details with the specified product ID.
     *
     * @param productId The product ID.
     * @return Product details.
     * @throws IapException The error that occurred while requesting product information.
     */
    @WorkerThread
    @NonNull
    IapProductDetails queryProductDetails(@NonNull String productId) throws IapException {
        // Three steps, each of which can throw: server product lookup, then the Play SKU lookup
        // for its type and ID, then the price check in toProductDetails.
        IapProduct product = queryProduct(productId);
        SkuDetails skuDetails = querySkuDetails(product);
        return toProductDetails(product, skuDetails);
    }

    /**
     * Request the purchases of the specified product type.
     *
     * @param productType The product type.
     * @return The {@link Purchase} objects list.
     * @throws IapException The error that occurred while requesting the purchases.
     */
    @WorkerThread
    @NonNull
    List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        try {
            return googleClient.queryPurchases(productType);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query purchases: " + e);
            logAuditError("QUERY_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Event for logging for payment success(STORE-PURCHASED-success)
     *
     * @param purchase The purchase receipt
     */
    @WorkerThread
    void logStorePurchaseSuccess(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "success");
    }

    /**
     * Event for logging for verification failed(SDK-VERIFIED-fail)
     *
     * @param purchase The purchase receipt
     */
    @WorkerThread
    void logVerificationFailed(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "fail");
    }

    /**
     * Event for logging for verification success(SDK-VERIFIED-success)
     *
     * @param purchase The purchase receipt
     */
    @WorkerThread
    void logVerificationSucceeded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "VERIFIED", "success");
    }

    /**
     * Thin wrapper over the converter so tests can override how the payment sequence is read.
     */
    @VisibleForTesting
    @NonNull
    String getPaymentSequence(@NonNull Purchase purchase) throws IapException {
        return GoogleTaskUtils.Converter.getPaymentSequence(purchase);
    }

    /**
     * A purchase without a readable product ID is audited with the whole purchase before the error
     * is rethrown.
     */
    @NonNull
    String getProductIdFromPurchase(@NonNull Purchase purchase) throws IapException {
        try {
            return GoogleTaskUtils.Converter.getProductId(purchase);
        } catch (IapException e) {
            logAuditErrorWithMeta("CHECK_PRODUCT_ID_IN_PURCHASE", e,
                AuditMetadata.newBuilder().setPurchase(purchase).build());
            throw e;
        }
    }

    @VisibleForTesting
    BaseGoogleIapTask(@NonNull GoogleIapClient googleClient,
                      @NonNull String taskName,
                      @Nullable UserInfo userInfo,
                      @NonNull IapAuditor auditor) {
        this.googleClient = googleClient;
        this.taskName = taskName;
        this.userInfo = userInfo;
        this.auditor = auditor;
    }

    /**
     * Returns a value indicating whether the specified product type is supported.
     *
     * @param productType The product type.
     * @return If the specified product type is supported, return {@code true}.
     */
    boolean isSupportedProductType(@NonNull String productType) {
        return googleClient.isSupportedProductType(productType);
    }

    /**
     * Request the product information with the specified {@link IapProduct} object.
     *
     * @param product The product information.
     * @return The SKU details.
     * @throws IapException The error that occurred while querying product details.
     */
    @WorkerThread
    @NonNull
    SkuDetails querySkuDetails(@NonNull IapProduct product) throws IapException {
        try {
            // The server product type is converted to a Play SKU type before the lookup.
            return googleClient.querySkuDetails(
                GoogleTaskUtils.Converter.toSkuType(product.getProductType()),
                product.getProductId());
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logAuditError("QUERY_PRODUCT_DETAILS", e);
            throw e;
        }
    }

    @WorkerThread
    void logAcknowledgementFailed(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "fail");
    }

    @WorkerThread
    void logAcknowledgementSucceeded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "ACKNOWLEDGED", "success");
    }

    /**
     * Activation is checked from the IapProduct itself, with no further query.
     */
    private void checkActivated(@NonNull IapProduct product) throws IapException {
        if (!product.isActivated()) {
            IapException exception = IapExceptions.newProductNotActivated(product.getProductId());
            logAuditErrorWithMeta("CHECK_PRODUCT", exception,
                AuditMetadata.newBuilder().setProduct(product).build());
            throw exception;
        }
    }

    /**
     * Activation is checked before the product type, so an inactive product of an unsupported type
     * reports the activation error.
     */
    void checkProductAvailable(@NonNull IapProduct product) throws IapException {
        checkActivated(product);
        checkProductType(product.getProductType());
    }

    @WorkerThread
    void logStatusChanged(@NonNull String paymentSequence) {
        logPurchaseEventById(paymentSequence, "SDK", "STATUS_CHANGED", "success");
    }

    /**
     * Each createTask call builds a new reprocessing task that shares this task's client and user
     * info but always carries its own task name.
     */
    class LegacyReprocessor {
        IapTask<List<IapPurchaseResult>> createTask() {
            return new ReprocessLegacyPurchasesTask(googleClient, "REPROCESS_LEGACY_PURCHASES", userInfo);
        }
    }

    LegacyReprocessor legacyReprocessor() {
        return new LegacyReprocessor();
    }

    @WorkerThread
    void logPurchaseFailed(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "fail");
    }

    /**
     * Get the application key.
     *
     * @return The application key.
     */
    @NonNull
    String getAppKey() {
        return googleClient.getAppKey();
    }

    @WorkerThread
    void logPurchaseCanceled(@NonNull String paymentSequence) {
        logPurchaseEventById(paymentSequence, "STORE", "PURCHASED", "canceled");
    }

    /**
     * Sends a consumption request for the specified receipt(Purchase).
     *
     * @param purchase The purchase receipt
     * @throws IapException The error that occurred while requesting a consumption.
     */
    @WorkerThread
    void consumePurchase(@NonNull Purchase purchase) throws IapException {
        AuditMetadata auditMeta =
            AuditMetadata.newBuilder().setPurchase(purchase).build();
        try {
            // On success the audit entry is written before the CONSUMED event. On failure both are
            // written before the exception is rethrown, so callers see an already-reported error.
            googleClient.consumePurchase(purchase);
            IapLog.d(TAG, "Purchase consumption was successful: " + purchase.getProducts());
            logAuditWithMeta("CONSUME_PURCHASE", "Purchase consumption was successful.", auditMeta);
            logConsumeSucceeded(purchase);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to consume purchase: " + e);
            logAuditErrorWithMeta("CONSUME_PURCHASE", e, auditMeta);
            logConsumeFailed(purchase);
            throw e;
        }
    }

    @WorkerThread
    void logConsumeSucceeded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "success");
    }

    @WorkerThread
    void logPurchaseFailedById(@NonNull String paymentSequence) {
        logPurchaseEventById(paymentSequence, "STORE", "PURCHASED", "fail");
    }

    @WorkerThread
    void logPurchasePending(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "PURCHASED", "pending");
    }

    @WorkerThread
    void logReprocessEnded(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "end");
    }

    /**
     * Checks whether the specified product is supported by the current application.
     *
     * @param productType The product type.
     * @throws IapException If the specified product is not supported.
     */
    void checkProductType(@NonNull String productType) throws IapException {
        if (!isSupportedProductType(productType)) {
            IapException exception = IapExceptions.newProductTypeNotSupported(productType);
            logAuditError("CHECK_PRODUCT", exception);
            throw exception;
        }
    }

    @WorkerThread
    void logPurchasingSucceeded(@NonNull String paymentSequence) {
        logPurchaseEventById(paymentSequence, "STORE", "PURCHASING", "success");
    }

    /**
     * Request the subscriptions status of the current user.
     *
     * @param includeExpiredSubscriptions Whether expired subscriptions are included.
     * @return {@link IapSubscriptionStatus} objects list.
     * @throws IapException The error that occurred while requesting the subscriptions status.
     */
    @WorkerThread
    @NonNull
    List<IapSubscriptionStatus> querySubscriptionsStatus(boolean includeExpiredSubscriptions) throws IapException {
        // Checked before the try block, so a missing user ID is audited under CHECK_USER_ID rather
        // than QUERY_SUBSCRIPTIONS_STATUS.
        String userId = requireUserId();
        QuerySubscriptionsStatusParams params = QuerySubscriptionsStatusParams.newBuilder()
            .setUserId(userId)
            .setIncludeExpiredSubscriptions(includeExpiredSubscriptions)
            .build();

        try {
            return googleClient.querySubscriptionsStatus(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query subscriptions status: " + e);
            logAuditError("QUERY_SUBSCRIPTIONS_STATUS", e);
            throw e;
        }
    }

    @WorkerThread
    void logConsumeFailed(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "STORE", "CONSUMED", "fail");
    }

    /**
     * Called for its side effect only: it throws and audits if no user ID is registered.
     */
    void checkUserId() throws IapException {
        requireUserId();
    }

    @WorkerThread
    void logReprocessStarted(@NonNull Purchase purchase) {
        logPurchaseEvent(purchase, "SDK", "REPROCESS", "start");
    }

    /**
     * Starts in-app billing setup.
     *
     * @param listener The {@link IapService.SetupFinishedListener} object for listen to the setup completed events.
     */
    @UiThread
    void startSetup(@NonNull IapService.SetupFinishedListener listener) {
        // The caller's listener is always notified, for success and failure alike, and only after
        // the result has been logged. A failed setup is also audited under SETUP.
        googleClient.startSetup(new IapClient.SetupFinishedListener() {
            @Override
            public void onSetupFinished(@NonNull IapResult result) {
                if (result.isSuccess()) {
                    IapLog.i(TAG, "Billing setup was successful.");
                } else {
                    IapLog.e(TAG, "Failed to billing setup: " + result);
                    IapException exception = new IapException(result);
                    logAuditError("SETUP", exception);
                }
                listener.onSetupFinished(result);
            }
        });
    }

    /**
     * Request the product information list with the specified list of product IDs in a specified type.
     *
     * @param productType A product type.
     * @param productIds  The list of product IDs.
     * @return The SKU details list.
     * @throws IapException The error that occurred while querying product list details.
     */
    @WorkerThread
    @NonNull
    List<SkuDetails> querySkuDetailsList(@NonNull String productType, @NonNull List<String> productIds) throws IapException {
        try {
            return googleClient.querySkuDetailsList(productType, productIds);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query product details list." + e);
            logAuditError("QUERY_PRODUCTS_DETAILS", e);
            throw e;
        }
    }

    /**
     * Request consumable purchase history
     *
     * @param queryAllStores if the query includes purchases of all stores, return {@code true}
     * @return Receipt(Purchase) verification data, {@link IapPurchase} Object list
     * @throws IapException The error that occurred while requesting a query
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryConsumablePurchases(boolean queryAllStores) throws IapException {
        // Checked before the try block, so a missing user ID is audited under CHECK_USER_ID rather
        // than the query action.
        String userId = requireUserId();
        QueryConsumablePurchasesParams params = new QueryConsumablePurchasesParams.Builder()
            .setQueryAllStores(queryAllStores)
            .setUserId(userId)
            .build();

        try {
            return googleClient.queryConsumablePurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query consumable purchases: " + e);
            logAuditError("QUERY_CONSUMABLE_PURCHASES", e);
            throw e;
        }
    }

    /**
     * Reserve a purchase with the specified product information.
     *
     * @param product          Product information
     * @param skuDetails       The SKU details
     * @param countryCode      The country code
     * @param developerPayload The developer payload
     * @param extras           Extras data
     * @return Reservation information
     * @throws IapException Errors that occurred during the reservation
     */
    @WorkerThread
    @NonNull
    IapReservation reservePurchase(@NonNull IapProduct product, @NonNull SkuDetails skuDetails,
                                   @NonNull String countryCode,
                                   @Nullable String developerPayload,
                                   @Nullable Map<String, String> extras) throws IapException {
        // Goes through toProductDetails, so a SKU with a non-positive price is rejected before any
        // reservation is requested.
        IapProductDetails productDetails = toProductDetails(product, skuDetails);
        return reserveProduct(productDetails, countryCode, developerPayload, extras);
    }

    /**
     * Reserve a purchase with the specified product information.
     *
     * @param productDetails   product information
     * @param countryCode      the country code
     * @param developerPayload the developer payload
     * @param extras           Extra data
     * @return Reservation information
     * @throws IapException Errors that occurred during the reservation
     */
    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapReservation reserveProduct(@NonNull IapProductDetails productDetails,
                                  @NonNull String countryCode,
                                  @Nullable String developerPayload,
                                  @Nullable Map<String, String> extras) throws IapException {
        // Resolved outside the try block, so a missing user ID is audited as CHECK_USER_ID and
        // never as a RESERVE_PURCHASE failure.
        String userId = requireUserId();
        try {
            ReservationParams params = ReservationParams.newBuilder()
                .setProductId(productDetails.getProductId())
                .setProductType(productDetails.getProductType())
                .setPrice(IapHelper.priceFloatValueOfMicros(productDetails.getPriceAmountMicros()))
                .setPriceCurrencyCode(productDetails.getPriceCurrencyCode())
                .setUserId(userId)
                .setDeveloperPayload(developerPayload)
                .setCountryCode(countryCode)
                .setExtras(extras)
                .build();
            // The success audit, the RESERVED event and the return all use the reservation
            // returned by the server. Its payment sequence keys every later event of this
            // purchase.
            IapReservation reservation = googleClient.reservePurchase(params);

            IapLog.d(TAG, "Purchase reservation was successful: " + productDetails.getProductId());
            logAuditWithMeta("RESERVE_PURCHASE", "Purchase reservation was successful.",
                AuditMetadata.newBuilder().setReservation(reservation).build());
            logReserved(reservation);
            return reservation;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reserve purchase." + e);
            // No reservation exists on failure, so the audit carries the product details instead.
            logAuditErrorWithMeta("RESERVE_PURCHASE", e,
                AuditMetadata.newBuilder().setProductDetails(productDetails).build());
            throw e;
        }
    }

    @WorkerThread
    void logStatusChangeFailed(@NonNull String paymentSequence) {
        logPurchaseEventById(paymentSequence, "SDK", "STATUS_CHANGED", "fail");
    }

    @Nullable
    String tryGetPaymentSequence(@NonNull Purchase purchase) {
        try {
            return getPaymentSequence(purchase);
        } catch (IapException ignored) {
            return null;
        }
    }

    /**
     * Request in-app billing using {@link Activity}.
     *
     * @param activity    The activity
     * @param skuDetails  The SKU details
     * @param reservation Reservation information
     * @throws IapException Errors that occurred during the request
     */
    @WorkerThread
    void launchPurchaseFlow(@NonNull Activity activity, @NonNull SkuDetails skuDetails,
                            @NonNull IapReservation reservation) throws IapException {
        AuditMetadata auditMeta =
            AuditMetadata.newBuilder().setReservation(reservation).build();
        // The launch is audited before the payload is built, so this entry appears even when the
        // launch fails.
        logAuditWithMeta("LAUNCH_PURCHASE", "Launch purchase flow(" + skuDetails.getSku() + ").", auditMeta);
        String paymentSequence = reservation.getPaymentSeq();
        // Only a JSONException from building the payload is turned into an IapException here. An
        // IapException from requireUserInfo or from launchPurchaseFlow propagates unchanged,
        // without the PURCHASING "fail" event or a LAUNCH_PURCHASE error audit.
        try {
            PurchaseTransaction transaction = Transactions.newPurchaseTransactionBuilder(
                    PurchasePayload.newBuilder()
                        .setProductType(reservation.getProductType())
                        .setPaymentSequence(reservation.getPaymentSeq())
                        .build())
                .setProductId(reservation.getProductId())
                .setUserKey(requireUserInfo().getUserKey())
                .build();
            googleClient.launchPurchaseFlow(activity, skuDetails, transaction);
            logPurchasingSucceeded(paymentSequence);
        } catch (JSONException e) {
            IapException exception = IapExceptions.newJsonParsingError(e);
            logAuditErrorWithMeta("LAUNCH_PURCHASE", exception, auditMeta);
            logPurchasingFailed(paymentSequence);
            throw exception;
        }
    }

    /**
     * Request acknowledgement for the purchased receipt
     *
     * @param purchase The receipt (purchase) information.
     * @throws IapException The error that occurred while requesting acknowledgement.
     */
    @WorkerThread
    void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        AuditMetadata auditMeta =
            AuditMetadata.newBuilder().setPurchase(purchase).build();
        try {
            // Same reporting order as consumePurchase: audit, then the ACKNOWLEDGED event, then
            // return or rethrow.
            googleClient.acknowledgePurchase(purchase);
            IapLog.d(TAG, "Purchase acknowledgement was successful: " + purchase.getProducts());
            logAuditWithMeta("ACKNOWLEDGE_PURCHASE", "Purchase acknowledgement was successful.", auditMeta);
            logAcknowledgementSucceeded(purchase);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to acknowledge purchase: " + e);
            logAuditErrorWithMeta("ACKNOWLEDGE_PURCHASE", e, auditMeta);
            logAcknowledgementFailed(purchase);
            throw e;
        }
    }

    /**
     * Verify the purchase for the server by sending the transaction information.
     *
     * @param purchase    Purchase information
     * @param transaction Transaction information
     * @return Purchase verification data
     * @throws IapException Errors that occurred during the verification
     */
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull Transaction transaction) throws IapException {
        IapPurchase iapPurchase;
        // Dispatch is on the runtime type of the transaction. A purchase transaction is verified
        // with the payment sequence and user key it carried through the purchase flow. A payment
        // transaction is verified with its own price, currency and user ID.
        if (transaction instanceof PurchaseTransaction) {
            iapPurchase = verifyPurchaseWithTransaction(purchase, (PurchaseTransaction) transaction);
        } else if (transaction instanceof PaymentTransaction) {
            iapPurchase = verifyPurchaseWithPayment(purchase, (PaymentTransaction) transaction);
        } else {
            // Any other Transaction subtype ends here with an unchecked exception, not an
            // IapException. Callers that only catch IapException will not catch it, and nothing is
            // audited for it.
            throw new IllegalStateException("Transaction could not be processed.");
        }
        return iapPurchase;
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchaseWithTransaction(@NonNull Purchase purchase,
                                              @NonNull PurchaseTransaction transaction) throws IapException {
        AuditMetadata auditMeta =
            AuditMetadata.newBuilder().setPurchase(purchase).build();
        try {
            // The SDK-VERIFIED event is posted only after the server answers, with "success" or
            // "fail" to match.
            IapPurchase iapPurchase = googleClient.verifyPurchase(
                purchase,
                transaction.getPaymentSequence(),
                transaction.getUserKey());
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logAuditWithMeta("VERIFY_PURCHASE", "Purchase verification was successful.", auditMeta);
            logVerificationSucceeded(purchase);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logAuditErrorWithMeta("VERIFY_PURCHASE", e, auditMeta);
            logVerificationFailed(purchase);
            throw e;
        }
    }

    @VisibleForTesting
    @WorkerThread
    @NonNull
    IapPurchase verifyPurchaseWithPayment(@NonNull Purchase purchase,
                                          @NonNull PaymentTransaction payment) throws IapException {
        AuditMetadata auditMeta =
            AuditMetadata.newBuilder().setPurchase(purchase).build();
        try {
            IapPurchase iapPurchase = googleClient.verifyPurchaseWithPrice(
                purchase,
                payment.getPaymentSequence(),
                IapHelper.priceFloatValueOfMicros(payment.getPriceAmountMicros()),
                payment.getPriceCurrencyCode(),
                payment.getUserId());
            // Unlike verifyPurchaseWithTransaction, this path writes only audit entries and posts
            // no SDK-VERIFIED purchase event on either outcome.
            IapLog.d(TAG, "Purchase verification was successful: " + purchase);
            logAuditWithMeta("VERIFY_PURCHASE", "Purchase verification was successful.", auditMeta);
            return iapPurchase;
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to verify purchase: " + e);
            logAuditErrorWithMeta("VERIFY_PURCHASE", e, auditMeta);
            throw e;
        }
    }

    /**
     * Complete transaction and change purchase status in server.
     *
     * @param iapPurchase Purchase verification data
     * @throws IapException Errors that occurred during the verification
     */
    @WorkerThread
    void completeVerification(@NonNull IapPurchase iapPurchase) throws IapException {
        AuditMetadata auditMeta =
            AuditMetadata.newBuilder().setIapPurchase(iapPurchase).build();
        ChangeStatusParams params = ChangeStatusParams.newBuilder()
            .setAccessToken(iapPurchase.getAccessToken())
            .setPurchaseStatus("VERIFY_COMPLETED")
            .build();

        // Read before the try block so the failure branch can still report the event against the
        // same payment sequence.
        String paymentSequence = iapPurchase.getPaymentSequence();
        try {
            googleClient.changePurchaseStatus(params);
            IapLog.d(TAG, "Purchase status changing was successful: " + iapPurchase.getProductId());
            logAuditWithMeta("CHANGE_PURCHASE_STATUS", "Purchase status changing was successful.", auditMeta);
            logStatusChanged(paymentSequence);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to change purchase status: " + e);
            logAuditErrorWithMeta("CHANGE_PURCHASE_STATUS", e, auditMeta);

            logStatusChangeFailed(paymentSequence);

            // Error code 104 is not rethrown; any other failure is.
            if (e.getResult().getCode() != 104) {
                throw e;
            }
        }
    }

    /**
     * Request activated purchase history
     *
     * @param queryAllStores if the query includes purchases of all stores, return {@code true}
     * @return Receipt(Purchase) verification data, {@link IapPurchase} Object list
     * @throws IapException The error that occurred while requesting a query
     */
    @WorkerThread
    @NonNull
    List<IapPurchase> queryActivatedPurchases(boolean queryAllStores) throws IapException {
        // Checked before the try block, so a missing user ID is audited under CHECK_USER_ID rather
        // than the query action.
        String userId = requireUserId();
        QueryActivatedPurchasesParams params = new QueryActivatedPurchasesParams.Builder()
            .setUserId(userId)
            .setQueryAllStores(queryAllStores)
            .build();

        try {
            return googleClient.queryActivatedPurchases(params);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to query activated purchases: " + e);
            logAuditError("QUERY_ACTIVATED_PURCHASES", e);
            throw e;
        }
    }

    @WorkerThread
    void logReserved(@NonNull IapReservation reservation) {
        logPurchaseEventById(reservation.getPaymentSeq(), "SDK", "RESERVED", "success");
    }

    /**
     * Reads the payment sequence from the purchase and attaches the purchase JSON as the receipt.
     * Events logged by ID carry no receipt.
     */
    @WorkerThread
    void logPurchaseEvent(@NonNull Purchase purchase, @NonNull String storeCode, @NonNull String stepCode, @NonNull String status) {
        // Logging must never break the purchase flow, so failures are only logged and audited,
        // never rethrown. If the payment sequence cannot be read from the purchase, no event is
        // sent at all.
        try {
            logPurchaseEventWithReceipt(getPaymentSequence(purchase),
                storeCode,
                stepCode,
                status,
                purchase.getOriginalJson());
        } catch (IapException e) {
            String message = "Failed to log purchase event.(" + stepCode + ", " + status + ")";
            IapLog.e(TAG, message + ": " + e);
            logAuditErrorWithMessage("LOG_PURCHASE_EVENT", message, e);
        }
    }

    /**
     * For steps where no purchase receipt exists yet, such as RESERVED or PURCHASING, only the
     * payment sequence identifies the transaction.
     */
    @WorkerThread
    void logPurchaseEventById(@NonNull String paymentSequence, @NonNull String storeCode, @NonNull String stepCode, @NonNull String status) {
        logPurchaseEventWithReceipt(paymentSequence, storeCode, stepCode, status, null);
    }

    @WorkerThread
    void logPurchaseEventWithReceipt(@NonNull String paymentSequence,
                                     @NonNull String storeCode,
                                     @NonNull String stepCode,
                                     @NonNull String status,
                                     @Nullable String receipt) {
        // The storeCode argument only appears in this message. For example, "STORE" and
        // "PURCHASED" give "[STORE] Updated purchase transaction state PURCHASED".
        String occurredMessage = String.format("[%s] Updated purchase transaction state %s", storeCode, stepCode);

        PurchaseEventParams params = PurchaseEventParams.newBuilder()
            .setStoreCode("GG")
            .setCategory("CLIENT")
            .setPaymentSeq(paymentSequence)
            .setStepCode(stepCode)
            .setStatus(status)
            .setMessage(occurredMessage)
            .setReceipt(receipt)
            .setOccurredTime(System.currentTimeMillis())
            .build();
        // A failed event post is only logged and audited, so every log* helper returns normally.
        try {
            googleClient.logPurchaseEvent(params);
        } catch (IapException e) {
            String message = "Failed to log purchase event.(" + paymentSequence + ", " + stepCode + ", " + status + ")";
            IapLog.e(TAG, message + ": " + e);
            logAuditErrorWithMessage("LOG_PURCHASE_EVENT", message, e);
        }
    }

    @NonNull
    IapProductDetails toProductDetails(@NonNull IapProduct product, @NonNull SkuDetails skuDetails) throws IapException {
        // A zero or negative price is treated as an unusable product. It fails with
        // SERVICE_UNAVAILABLE before conversion and, unlike the other checks, without an audit
        // entry.
        if (skuDetails.getPriceAmountMicros() <= 0) {
            throw IapExceptions.SERVICE_UNAVAILABLE;
        }
        return GoogleTaskUtils.Converter.toProductDetails(product, skuDetails);
    }

    /**
     * Every audit entry carries this task's name and the current UserInfo, which may be null.
     */
    void logAudit(@NonNull String actionType, @NonNull String message) {
        auditor.audit(taskName, actionType, message, userInfo);
    }

    void logAuditWithMeta(@NonNull String actionType,
                          @NonNull String message,
                          @NonNull AuditMetadata auditMeta) {
        auditor.auditWithMeta(taskName, actionType, message, userInfo, auditMeta);
    }

    /**
     * A null exception message is audited as an empty string, because the auditor requires a
     * non-null message.
     */
    private void logAuditError(@NonNull String actionType, @NonNull IapException e) {
        auditor.auditError(taskName,
            actionType,
            TextUtil.emptyStringIfNull(e.getMessage()),
            userInfo,
            e);
    }

    /**
     * Used where the exception message alone would not say which event failed, so the caller
     * supplies the message.
     */
    void logAuditErrorWithMessage(@NonNull String actionType, @NonNull String message, @NonNull IapException e) {
        auditor.auditError(taskName, actionType, message, userInfo, e);
    }

    void logAuditErrorWithMeta(@NonNull String actionType,
                               @NonNull IapException e,
                               @NonNull AuditMetadata auditMeta) {
        auditor.auditErrorWithMeta(taskName,
            actionType,
            TextUtil.emptyStringIfNull(e.getMessage()),
            userInfo,
            e,
            auditMeta);
    }
}
