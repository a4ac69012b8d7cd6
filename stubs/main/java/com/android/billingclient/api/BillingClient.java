// Stand-in for the Play Billing client library (com.android.billingclient:billing): BillingClient.
// It answers from a process-wide store state that starts empty: no product is known, nothing is
// owned, and a billing flow ends unpaid (USER_CANCELED) unless a test sets a purchase through the
// static hooks in BillingClient.Testing.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Connection to the store: product details, owned purchases, billing flows, consumption and
 * acknowledgement.
 */
public class BillingClient {

    /** Product types. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Response codes of BillingResult. */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** The store state shared by every client of the process. */
    private static final Object STORE_LOCK = new Object();
    private static final Map<String, SkuDetails> KNOWN_SKUS = new LinkedHashMap<>();
    private static final Set<String> PAID_SKUS = new HashSet<>();
    private static final List<JSONObject> OWNED_PURCHASES = new ArrayList<>();

    @NonNull
    private final Context context;
    @NonNull
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(@NonNull Context context, @NonNull PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * This stub is ready at once and calls the listener synchronously on the caller's thread. The
     * real library binds to the store service and reports setup asynchronously.
     */
    public void startConnection(@NonNull BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Answers before returning, on the caller's thread, from products added through Testing only.
     * The real library queries the store asynchronously.
     */
    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(disconnected(), null);
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        synchronized (STORE_LOCK) {
            for (String sku : params.getSkusList()) {
                SkuDetails details = KNOWN_SKUS.get(sku);
                if (details != null && details.getType().equals(params.getSkuType())) {
                    found.add(details);
                }
            }
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(@NonNull String skuType, @NonNull PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), Collections.<Purchase>emptyList());
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        synchronized (STORE_LOCK) {
            for (JSONObject json : OWNED_PURCHASES) {
                if (skuType.equals(json.optString("type"))) {
                    purchases.add(toPurchase(json));
                }
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
    }

    /**
     * Starts the flow for the product in the params. The outcome arrives later on the main thread
     * through the PurchasesUpdatedListener: a purchase when a test set one for this product,
     * otherwise USER_CANCELED.
     */
    @NonNull
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        if (!ready) {
            return disconnected();
        }
        final SkuDetails skuDetails = params.getSkuDetails();
        final String sku = skuDetails.getSku();
        final boolean paid;
        synchronized (STORE_LOCK) {
            if (!KNOWN_SKUS.containsKey(sku)) {
                return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available: " + sku);
            }
            for (JSONObject owned : OWNED_PURCHASES) {
                if (sku.equals(owned.optString("productId")) && SkuType.INAPP.equals(owned.optString("type"))) {
                    return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned: " + sku);
                }
            }
            paid = PAID_SKUS.remove(sku);
        }
        if (!paid) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
            return result(BillingResponseCode.OK, "");
        }
        final JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", sku);
            json.put("productIds", new JSONArray().put(sku));
            json.put("type", skuDetails.getType());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("quantity", 1);
            json.put("acknowledged", false);
            if (params.getObfuscatedAccountId() != null) {
                json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            }
            if (params.getObfuscatedProfileId() != null) {
                json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
            }
        } catch (JSONException e) {
            return result(BillingResponseCode.DEVELOPER_ERROR, String.valueOf(e.getMessage()));
        }
        synchronized (STORE_LOCK) {
            OWNED_PURCHASES.add(json);
        }
        final Purchase purchase = toPurchase(json);
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
            result(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    public void consumeAsync(@NonNull ConsumeParams params, @NonNull ConsumeResponseListener listener) {
        if (!ready) {
            listener.onConsumeResponse(disconnected(), params.getPurchaseToken());
            return;
        }
        boolean removed = false;
        synchronized (STORE_LOCK) {
            Iterator<JSONObject> iterator = OWNED_PURCHASES.iterator();
            while (iterator.hasNext()) {
                if (params.getPurchaseToken().equals(iterator.next().optString("purchaseToken"))) {
                    iterator.remove();
                    removed = true;
                    break;
                }
            }
        }
        listener.onConsumeResponse(removed ? result(BillingResponseCode.OK, "")
            : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."), params.getPurchaseToken());
    }

    public void acknowledgePurchase(@NonNull AcknowledgePurchaseParams params,
                                    @NonNull AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(disconnected());
            return;
        }
        boolean found = false;
        synchronized (STORE_LOCK) {
            for (JSONObject json : OWNED_PURCHASES) {
                if (params.getPurchaseToken().equals(json.optString("purchaseToken"))) {
                    try {
                        json.put("acknowledged", true);
                        found = true;
                    } catch (JSONException ignored) {
                        // put with a boolean value does not fail
                    }
                    break;
                }
            }
        }
        listener.onAcknowledgePurchaseResponse(found ? result(BillingResponseCode.OK, "")
            : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned."));
    }

    @NonNull
    private static BillingResult result(int code, @NonNull String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    @NonNull
    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "Billing service is not connected.");
    }

    @NonNull
    private static Purchase toPurchase(@NonNull JSONObject json) {
        String text = json.toString();
        try {
            return new Purchase(text, sign(text));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stand-in's signature: Base64 of the SHA-256 digest of the purchase JSON.
     */
    @NonNull
    private static String sign(@NonNull String json) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        @NonNull
        private final Context context;
        @Nullable
        private PurchasesUpdatedListener listener;

        private Builder(@NonNull Context context) {
            this.context = context;
        }

        @NonNull
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        @NonNull
        public Builder enablePendingPurchases() {
            return this;
        }

        @NonNull
        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(context, listener);
        }
    }

    /**
     * Test hooks: what the store knows and what the next billing flow for a product ends with.
     */
    public static final class Testing {
        private Testing() {
        }

        /**
         * Makes a product known to the store. The JSON carries productId, type ("inapp"/"subs"),
         * price, price_amount_micros, price_currency_code, title and description.
         */
        public static void addSkuDetails(@NonNull String skuDetailsJson) throws JSONException {
            SkuDetails details = new SkuDetails(skuDetailsJson);
            synchronized (STORE_LOCK) {
                KNOWN_SKUS.put(details.getSku(), details);
            }
        }

        /**
         * The next billing flow for this product ends paid, with a new purchase.
         */
        public static void setPurchase(@NonNull String sku) {
            synchronized (STORE_LOCK) {
                PAID_SKUS.add(sku);
            }
        }

        /**
         * Adds a purchase the user already owns (for example one made before the app restarted).
         * The JSON carries at least productId, type and purchaseToken.
         */
        public static void addOwnedPurchase(@NonNull String purchaseJson) throws JSONException {
            JSONObject json = new JSONObject(purchaseJson);
            synchronized (STORE_LOCK) {
                OWNED_PURCHASES.add(json);
            }
        }

        /**
         * Forgets every known product, owned purchase and pending paid flow.
         */
        public static void reset() {
            synchronized (STORE_LOCK) {
                KNOWN_SKUS.clear();
                PAID_SKUS.clear();
                OWNED_PURCHASES.clear();
            }
        }
    }
}
