/*
 * Bridges the Google Play Billing library and a JSON HTTP server for one app key. The library
 * answers billing calls through callbacks; these are turned into blocking worker-thread calls by
 * waiting on a latch for up to 30 seconds, and any non-OK response becomes an IapException. Server
 * calls all funnel through post, which builds the URL, sends the body and unwraps the
 * header/result envelope. Request bodies come from parameter objects through body, and most
 * endpoints also get the "GG" store code added by withStoreCode. The product list from the last
 * query is kept so queryCachedProduct can skip a round trip.
 */
package com.cynovio.android.iap.google;

import com.cynovio.android.util.TextUtil;
import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.cynovio.android.ServiceZone;
import com.cynovio.android.iap.IapClient;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapExceptions;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.IapResult;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.transaction.PurchaseTransaction;
import com.cynovio.android.iap.mobill.ChangeStatusParams;
import com.cynovio.android.iap.mobill.MobillConfig;
import com.cynovio.android.iap.mobill.PurchaseEventParams;
import com.cynovio.android.iap.mobill.QueryActivatedPurchasesParams;
import com.cynovio.android.iap.mobill.QueryConsumablePurchasesParams;
import com.cynovio.android.iap.mobill.QueryProductDetailsParams;
import com.cynovio.android.iap.mobill.QuerySubscriptionsStatusParams;
import com.cynovio.android.iap.mobill.ReservationParams;
import com.cynovio.android.util.UiThreadHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Google Play client of the IAP layer: talks to the Play Billing client and, over HTTP (JSON), to
 * the IAP server whose base URL comes from {@link MobillConfig}. Every request is a POST to
 * {@code <base>/v1/apps/<appKey>/<path>}; every answer is
 * {@code {"header":{"isSuccessful":..,"resultCode":..,"resultMessage":..},"result":{..}}}.
 */
public class GoogleIapClient implements IapClient {
    private static final String TAG = "GoogleIapClient";
    private static final String STORE_CODE = "GG";
    /**
     * Product types the IAP layer accepts for this store; getSupportedProductTypes and
     * isSupportedProductType both read this one shared array.
     */
    private static final String[] SUPPORTED_PRODUCT_TYPES =
        {"CONSUMABLE", "UNCONSUMABLE", "AUTO_RENEWABLE", "CONSUMABLE_AUTO_RENEWABLE"};
    /**
     * Upper bound for every wait in await; once it passes, the call fails with a timeout error.
     */
    private static final long BILLING_TIMEOUT_SECONDS = 30;
    /**
     * Used for both the connect and the read timeout of each server request, so each limit is 15
     * seconds.
     */
    private static final int HTTP_TIMEOUT_MILLIS = 15000;

    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final ServiceZone serviceZone;
    @NonNull
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    @NonNull
    private final BillingClient billingClient;
    /**
     * Written only by queryProducts, as a read-only view, and null until the first query. It is
     * volatile so that a list stored on one thread is seen by readers on another.
     */
    @Nullable
    private volatile List<IapProduct> cachedProducts;

    public GoogleIapClient(@NonNull Context context, @NonNull String appKey, @NonNull ServiceZone serviceZone,
                           @NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.appKey = appKey;
        this.serviceZone = serviceZone;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
        // The same listener receives store reports and the local launch-failure report from
        // launchPurchaseFlow, so one handler sees both. The Billing library requires
        // enablePendingPurchases before build.
        this.billingClient = BillingClient.newBuilder(context)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build();
    }

    @NonNull
    public String[] getSupportedProductTypes() {
        // Returns a copy, so a caller writing into the array cannot change the set that
        // isSupportedProductType checks.
        return SUPPORTED_PRODUCT_TYPES.clone();
    }

    public boolean isSupportedProductType(@NonNull String productType) {
        for (String type : SUPPORTED_PRODUCT_TYPES) {
            // Exact, case-sensitive match: "consumable" in lower case is rejected.
            if (type.equals(productType)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    /**
     * Connects to the billing service; the listener receives the connection result.
     */
    public void startSetup(@NonNull final IapClient.SetupFinishedListener listener) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // The connection result goes through toIapResult, so a failure without a debug
                // message still gets a text.
                listener.onSetupFinished(toIapResult(billingResult));
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged; this client does not open a new connection by
                // itself.
                IapLog.w(TAG, "Billing service disconnected.");
            }
        });
    }

    public void endConnection() {
        // Called from GoogleIapService.dispose to close the billing connection.
        billingClient.endConnection();
    }

    // ---- IAP server -------------------------------------------------------------------------

    /**
     * POST products/query {"storeCode","activated"} → result {"products":[product]}.
     */
    @WorkerThread
    @NonNull
    public List<IapProduct> queryProducts(@NonNull QueryProductDetailsParams params) throws IapException {
        // The parameter object's JSON gets "storeCode" set to "GG" before posting, replacing any
        // value it already had.
        JSONObject result = post("products/query", withStoreCode(body(params::toJson)));
        JSONArray array = result.optJSONArray("products");
        List<IapProduct> products = new ArrayList<>();
        // A missing "products" array gives an empty list, and array items that are not objects are
        // skipped rather than failing the query.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    products.add(IapProduct.fromJson(item));
                }
            }
        }
        // The cache is replaced on every query, even by an empty list, so a product the server no
        // longer returns also vanishes from later cached lookups.
        cachedProducts = Collections.unmodifiableList(products);
        return products;
    }

    /**
     * Returns the product from the last product list, querying the list again when the product
     * is not in it.
     */
    @WorkerThread
    @NonNull
    public IapProduct queryCachedProduct(@NonNull QueryProductDetailsParams params,
                                         @NonNull String productId) throws IapException {
        List<IapProduct> products = cachedProducts;
        // The field is read once, so a concurrent refresh cannot swap the list in the middle of
        // the search.
        IapProduct product = products == null ? null : findProduct(products, productId);
        if (product == null) {
            // A miss, or having no cache yet, costs one server query that also refreshes the
            // cache. For example, a product added on the server since the last query is found on
            // this second look.
            product = findProduct(queryProducts(params), productId);
        }
        if (product == null) {
            // Reached only when the fresh list also lacks the id.
            throw IapExceptions.newProductNotFound(productId);
        }
        return product;
    }

    @Nullable
    private static IapProduct findProduct(@NonNull List<IapProduct> products, @NonNull String productId) {
        for (IapProduct product : products) {
            // Written as productId.equals(...), so a product whose id is null never matches and
            // never throws.
            if (productId.equals(product.getProductId())) {
                return product;
            }
        }
        return null;
    }

    /**
     * POST purchases/reserve {"storeCode","productId","productType","price","priceCurrencyCode",
     * "userId","developerPayload","countryCode","extras"} → result {"paymentSeq","productId","productType"}.
     */
    @WorkerThread
    @NonNull
    public IapReservation reservePurchase(@NonNull ReservationParams params) throws IapException {
        // The whole result object goes to IapReservation unchanged.
        return new IapReservation(post("purchases/reserve", withStoreCode(body(params::toJson))));
    }

    /**
     * POST purchases/verify {"storeCode","paymentSeq","userKey","receipt"} → result purchase.
     */
    @WorkerThread
    @NonNull
    public IapPurchase verifyPurchase(@NonNull Purchase purchase, @NonNull String paymentSeq,
                                      @NonNull String userKey) throws IapException {
        try {
            JSONObject body = new JSONObject();
            body.put("storeCode", STORE_CODE);
            body.put("paymentSeq", paymentSeq);
            body.put("userKey", userKey);
            // The receipt carries the Play purchase's original JSON, signature, token and product
            // ids, as built by toReceipt.
            body.put("receipt", toReceipt(purchase));
            return new IapPurchase(post("purchases/verify", body));
        } catch (JSONException e) {
            // Building the body can fail only inside JSONObject.put; that failure is reported as
            // the same JSON error type as a bad server answer.
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * POST purchases/verify {"storeCode","paymentSeq","price","priceCurrencyCode","userId","receipt"}
     * → result purchase.
     */
    @WorkerThread
    @NonNull
    public IapPurchase verifyPurchaseWithPrice(@NonNull Purchase purchase, @NonNull String paymentSeq, float price,
                                               @NonNull String priceCurrencyCode,
                                               @NonNull String userId) throws IapException {
        try {
            JSONObject body = new JSONObject();
            body.put("storeCode", STORE_CODE);
            body.put("paymentSeq", paymentSeq);
            // Going through the float's decimal string keeps the price as written. Widened
            // directly, 0.99f would become 0.9900000095367432, while Float.toString gives "0.99"
            // and then the double 0.99.
            body.put("price", Double.parseDouble(Float.toString(price)));
            body.put("priceCurrencyCode", priceCurrencyCode);
            body.put("userId", userId);
            body.put("receipt", toReceipt(purchase));
            return new IapPurchase(post("purchases/verify", body));
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    @NonNull
    private static JSONObject toReceipt(@NonNull Purchase purchase) throws JSONException {
        JSONObject receipt = new JSONObject();
        receipt.put("originalJson", purchase.getOriginalJson());
        receipt.put("signature", purchase.getSignature());
        receipt.put("purchaseToken", purchase.getPurchaseToken());
        // getProducts returns a list of ids, turned into a JSON array, since one purchase can hold
        // several products.
        receipt.put("productIds", new JSONArray(purchase.getProducts()));
        return receipt;
    }

    /**
     * POST purchases/status {"accessToken","purchaseStatus"} → result {}.
     */
    @WorkerThread
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws IapException {
        // This body is sent as the parameters build it, without withStoreCode. The empty result is
        // ignored, so only failures surface, as exceptions.
        post("purchases/status", body(params::toJson));
    }

    /**
     * POST purchases/activated {"storeCode","userId","queryAllStores"} → result {"purchases":[purchase]}.
     */
    @WorkerThread
    @NonNull
    public List<IapPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params) throws IapException {
        // Same envelope handling as queryConsumablePurchases; only the path differs.
        return toPurchases(post("purchases/activated", withStoreCode(body(params::toJson))));
    }

    /**
     * POST purchases/consumable {"storeCode","userId","queryAllStores"} → result {"purchases":[purchase]}.
     */
    @WorkerThread
    @NonNull
    public List<IapPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params) throws IapException {
        return toPurchases(post("purchases/consumable", withStoreCode(body(params::toJson))));
    }

    /**
     * POST subscriptions/status {"storeCode","userId","includeExpiredSubscriptions"}
     * → result {"subscriptions":[purchase + statusCode, statusDescription]}.
     */
    @WorkerThread
    @NonNull
    public List<IapSubscriptionStatus> querySubscriptionsStatus(@NonNull QuerySubscriptionsStatusParams params)
        throws IapException {
        JSONObject result = post("subscriptions/status", withStoreCode(body(params::toJson)));
        JSONArray array = result.optJSONArray("subscriptions");
        List<IapSubscriptionStatus> statuses = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    statuses.add(new IapSubscriptionStatus(item));
                }
            }
        }
        return statuses;
    }

    /**
     * POST purchases/events {"storeCode","category","paymentSeq","stepCode","status","message",
     * "receipt","occurredTime"} → result {}.
     */
    @WorkerThread
    public void logPurchaseEvent(@NonNull PurchaseEventParams params) throws IapException {
        // Like changePurchaseStatus, this body is sent without withStoreCode, so the parameters'
        // JSON alone decides its fields.
        post("purchases/events", body(params::toJson));
    }

    @NonNull
    private static List<IapPurchase> toPurchases(@NonNull JSONObject result) {
        // A missing "purchases" array gives an empty list, and items that are not objects are
        // skipped.
        JSONArray array = result.optJSONArray("purchases");
        List<IapPurchase> purchases = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    purchases.add(new IapPurchase(item));
                }
            }
        }
        return purchases;
    }

    /**
     * Source of a request body.
     */
    private interface BodySource {
        /**
         * Lets a parameter's toJson, which throws the checked JSONException, be passed to body as
         * a method reference.
         */
        @NonNull
        JSONObject toJson() throws JSONException;
    }

    @NonNull
    private static JSONObject body(@NonNull BodySource source) throws IapException {
        try {
            return source.toJson();
        } catch (JSONException e) {
            // Wrapping into the IAP error type means callers handle a single checked exception for
            // both building and sending.
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    @NonNull
    private static JSONObject withStoreCode(@NonNull JSONObject body) throws IapException {
        try {
            // put returns the same object, so the body is changed in place and returned.
            return body.put("storeCode", STORE_CODE);
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        }
    }

    /**
     * Posts the body and returns the answer's "result" object (empty when absent).
     *
     * @throws IapException with the server's resultCode when the header says it failed, or a
     *                      network / JSON error.
     */
    @WorkerThread
    @NonNull
    private JSONObject post(@NonNull String path, @NonNull JSONObject body) throws IapException {
        // Looked up on every request from the context and service zone. A missing URL fails as a
        // network error before any connection opens.
        String baseUrl = MobillConfig.getServerUrl(context, serviceZone);
        if (baseUrl == null) {
            throw IapExceptions.newNetworkError(new IOException(
                "The IAP server URL is not set (meta-data " + MobillConfig.META_DATA_SERVER_URL + ")."));
        }
        HttpURLConnection connection = null;
        try {
            // For path "purchases/verify" the URL is the base, then "/v1/apps/", the app key, "/",
            // and the path.
            URL url = new URL(baseUrl + "/v1/apps/" + appKey + "/" + path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(HTTP_TIMEOUT_MILLIS);
            connection.setReadTimeout(HTTP_TIMEOUT_MILLIS);
            // Required before getOutputStream; without it HttpURLConnection refuses to write a
            // request body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            // Closing the stream finishes the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(bytes);
            }
            int status = connection.getResponseCode();
            // For status 400 and above, getInputStream throws, so the error stream is read
            // instead. That stream may be null, which gives an empty text.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : TextUtil.readAll(in);
            IapLog.d(TAG, "POST " + path + " " + body + " -> " + status + " " + text);
            // An empty body means no header and therefore the network error below. A body that is
            // not JSON throws JSONException and is reported as a JSON error.
            JSONObject answer = text.isEmpty() ? null : new JSONObject(text);
            JSONObject header = answer == null ? null : answer.optJSONObject("header");
            if (header == null) {
                // Covers, for example, HTTP 200 with an empty body or with {} as its whole answer.
                throw IapExceptions.newNetworkError(new IOException("HTTP " + status + " without a result header"));
            }
            // The header decides success, not the HTTP status. A 500 whose header says
            // isSuccessful true still returns its result, and a 200 with isSuccessful false
            // throws.
            if (!header.optBoolean("isSuccessful")) {
                // The server's own code and message become the exception's result. When they are
                // absent, -1 and a generic text are the defaults.
                throw new IapException(new IapResult(header.optInt("resultCode", -1),
                    header.optString("resultMessage", "IAP server error.")));
            }
            JSONObject result = answer.optJSONObject("result");
            // Endpoints without a result still return an empty object, so callers can use
            // optJSONArray without a null check.
            return result != null ? result : new JSONObject();
        } catch (JSONException e) {
            throw IapExceptions.newJsonParsingError(e);
        } catch (IOException e) {
            throw IapExceptions.newNetworkError(e);
        } finally {
            if (connection != null) {
                // Runs after success and after every failure, including the header checks.
                connection.disconnect();
            }
        }
    }


    // ---- Billing client ---------------------------------------------------------------------

    /**
     * Owned purchases of a billing product type ("inapp" / "subs").
     */
    @WorkerThread
    @NonNull
    public List<Purchase> queryPurchases(@NonNull String productType) throws IapException {
        final AtomicReference<BillingResult> resultRef = new AtomicReference<>();
        final AtomicReference<List<Purchase>> listRef = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        // The library answers through a callback; the latch hands that answer back to this blocked
        // worker thread.
        billingClient.queryPurchasesAsync(productType, (billingResult, purchases) -> {
            resultRef.set(billingResult);
            listRef.set(purchases);
            latch.countDown();
        });
        await(latch, "queryPurchases");
        // Read only after await returned normally, so the callback has already set both
        // references.
        checkOk(resultRef.get());
        // Copied, so the caller gets its own list.
        return new ArrayList<>(listRef.get());
    }

    @WorkerThread
    @NonNull
    public SkuDetails querySkuDetails(@NonNull String skuType, @NonNull String productId) throws IapException {
        // Asks for the single id and still matches by getSku, so an answer for another id is not
        // taken for it. An empty answer ends in product-not-found.
        for (SkuDetails details : querySkuDetailsList(skuType, Collections.singletonList(productId))) {
            if (productId.equals(details.getSku())) {
                return details;
            }
        }
        throw IapExceptions.newProductNotFound(productId);
    }

    @WorkerThread
    @NonNull
    public List<SkuDetails> querySkuDetailsList(@NonNull String productType,
                                                @NonNull List<String> productIds) throws IapException {
        final AtomicReference<BillingResult> resultRef = new AtomicReference<>();
        final AtomicReference<List<SkuDetails>> listRef = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
            .setType(productType)
            .setSkusList(productIds)
            .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            resultRef.set(billingResult);
            listRef.set(skuDetailsList);
            latch.countDown();
        });
        await(latch, "querySkuDetails");
        checkOk(resultRef.get());
        List<SkuDetails> list = listRef.get();
        // A null list alongside an OK result becomes an empty list.
        return list == null ? new ArrayList<SkuDetails>() : new ArrayList<>(list);
    }

    @WorkerThread
    public void consumePurchase(@NonNull Purchase purchase) throws IapException {
        final AtomicReference<BillingResult> resultRef = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        // The token passed to the callback is not used; only the response code is checked.
        billingClient.consumeAsync(params, (billingResult, token) -> {
            resultRef.set(billingResult);
            latch.countDown();
        });
        await(latch, "consumePurchase");
        checkOk(resultRef.get());
    }

    /**
     * Acknowledges the purchase unless the store already reports it acknowledged.
     */
    @WorkerThread
    public void acknowledgePurchase(@NonNull Purchase purchase) throws IapException {
        // Skips the round trip when the given Purchase object already reports itself acknowledged;
        // no fresh query is made.
        if (purchase.isAcknowledged()) {
            return;
        }
        final AtomicReference<BillingResult> resultRef = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        AcknowledgePurchaseParams params =
            AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, billingResult -> {
            resultRef.set(billingResult);
            latch.countDown();
        });
        await(latch, "acknowledgePurchase");
        checkOk(resultRef.get());
    }

    /**
     * Launches the store's billing flow on the UI thread. The purchase records the user key as the
     * obfuscated account id and the payload as the obfuscated profile id. The outcome arrives
     * through the billing PurchasesUpdatedListener; a flow that can't be launched is reported there
     * too, with its billing result.
     */
    @WorkerThread
    public void launchPurchaseFlow(@NonNull final Activity activity, @NonNull SkuDetails skuDetails,
                                   @NonNull PurchaseTransaction transaction) throws IapException {
        // The parameters are built on the worker thread; only launchBillingFlow is run on the UI
        // thread.
        final BillingFlowParams params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedAccountId(transaction.getUserKey())
            .setObfuscatedProfileId(transaction.getPayload().toJsonString())
            .build();
        // Returns as soon as the launch is posted; this method waits neither for the flow nor for
        // its result.
        UiThreadHelper.runOnUiThread(() -> {
            BillingResult result = billingClient.launchBillingFlow(activity, params);
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                IapLog.e(TAG, "Failed to launch billing flow: " + result);
                // A launch failure reaches the same listener as store reports, with null
                // purchases.
                purchasesUpdatedListener.onPurchasesUpdated(result, null);
            }
        });
    }

    private static void await(@NonNull CountDownLatch latch, @NonNull String operation) throws IapException {
        try {
            // await returns false when 30 seconds pass without countDown.
            if (!latch.await(BILLING_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw IapExceptions.newTimeout(operation);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up still sees it; the interruption
            // itself is reported as a timeout.
            Thread.currentThread().interrupt();
            throw IapExceptions.newTimeout(operation);
        }
    }

    private static void checkOk(@NonNull BillingResult result) throws IapException {
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // Any non-OK code, including a user cancel, becomes an exception carrying the billing
            // code.
            throw new IapException(toIapResult(result));
        }
    }

    @NonNull
    public static IapResult toIapResult(@NonNull BillingResult result) {
        String message = result.getDebugMessage();
        // For example, an empty debug message with response code 7 gives "Billing response code
        // 7".
        if (message.isEmpty()) {
            message = "Billing response code " + result.getResponseCode();
        }
        return new IapResult(result.getResponseCode(), message);
    }
}
