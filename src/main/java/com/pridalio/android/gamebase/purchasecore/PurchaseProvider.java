/*
 * Initializes the IAP modules lazily and looks up store products for PurchaseManager.
 * initializeIfNeeded checks in turn for launching info, an IAP app key, a store code and an
 * activity, and returns the first failure as an error. Only then does it build the configuration
 * and initialize IapPurchaseManager; this class caches nothing, so a failed call leaves the next
 * one free to try again. The two find methods share findItem, which requests the store's product
 * details and answers with the first purchasable product an ItemMatcher accepts, or with an error.
 */
package com.pridalio.android.gamebase.purchasecore;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapResult;
import com.pridalio.android.gamebase.CoreProvider;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.purchase.toastiap.codes.IapPurchaseManager;
import com.pridalio.android.gamebase.purchase.toastiap.module.IapConverter;
import com.pridalio.android.gamebase.purchase.toastiap.module.ProductDetailsListener;

import java.util.List;

/**
 * The core's purchase module: joins PurchaseManager to the store modules.
 * It initializes the IAP modules on first use, from the launching's IAP app key and the configured
 * store code, and finds the store's product (market item) for a Gamebase product id or item
 * sequence.
 */
public class PurchaseProvider {
    private static final String TAG = "PurchaseProvider";
    static final String DOMAIN = "com.pridalio.android.gamebase.purchasecore.PurchaseManager";
    static final int PURCHASE_NOT_INITIALIZED = 4001;
    /**
     * Answered by findItem when the store's products arrive but none of them matches.
     */
    static final int PURCHASE_NOT_EXIST_PRODUCT_ID = 4006;

    /**
     * Receives the product found for a product id or item sequence.
     */
    public interface PurchasableItemCallback {
        void onResult(@Nullable PurchasableItem item, @Nullable GamebaseException exception);
    }

    public PurchaseProvider() {
    }

    /**
     * The configured store code (GamebaseSystemInfo).
     */
    @Nullable
    public String getStoreCode() {
        // Read on every call rather than stored, so a store code set later is seen by the next
        // call.
        return GamebaseSystemInfo.getInstance().getStoreCode();
    }

    /**
     * Initializes the IAP modules unless they already are.
     *
     * @param activity The activity of the call, or null for the core's current activity.
     * @return null when the modules are ready, otherwise the error.
     */
    @Nullable
    public synchronized GamebaseException initializeIfNeeded(@Nullable Activity activity) {
        // The method is synchronized on this provider, so callers going through one provider check
        // and initialize one at a time. Once the modules are initialized none of the checks below
        // run again, so a store code changed later does not reinitialize them.
        if (IapPurchaseManager.INSTANCE.isInitialized()) {
            return null;
        }
        CoreProvider core = CoreProvider.getInstance();
        LaunchingInfo launchingInfo = core.getLaunchingInfo();
        if (launchingInfo == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_NOT_INITIALIZED, "No launching info.");
        }
        // The app key comes from the launching info's IAP product entry; null and empty both count
        // as missing.
        String appKey = launchingInfo.getAppKey(LaunchingInfo.TCPRODUCT_TYPE_IAP);
        if (appKey == null || appKey.isEmpty()) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_NOT_INITIALIZED,
                "The launching info has no IAP app key.");
        }
        String storeCode = getStoreCode();
        if (storeCode == null || storeCode.isEmpty()) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_NOT_INITIALIZED, "No store code is set.");
        }
        // The caller's activity wins, and the core's current activity is the fallback.
        Activity current = activity != null ? activity : core.getActivity();
        if (current == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_NOT_INITIALIZED, "No activity.");
        }
        // A null zone type becomes "real", and sandbox is true only when the launching app type
        // code equals APP_TYPE_CODE_SANDBOX, ignoring case.
        String zoneType = GamebaseSystemInfo.getInstance().getZoneType();
        boolean sandbox = LaunchingInfo.APP_TYPE_CODE_SANDBOX.equalsIgnoreCase(launchingInfo.getAppTypeCode());
        GamebaseToastIapConfiguration configuration = new GamebaseToastIapConfiguration(
            current, appKey, storeCode, zoneType == null ? "real" : zoneType, sandbox);
        try {
            IapPurchaseManager.INSTANCE.initialize(configuration);
            Logger.d(TAG, "IAP initialized: store " + storeCode + ", zone " + zoneType + ", sandbox " + sandbox);
            return null;
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared, so code
            // further up still sees that the thread was interrupted.
            Thread.currentThread().interrupt();
            return GamebaseError.newError(DOMAIN, PURCHASE_NOT_INITIALIZED, e);
        } catch (RuntimeException e) {
            // Runtime failures are logged and returned as PURCHASE_NOT_INITIALIZED rather than
            // thrown, so callers handle them like the failed checks above.
            Logger.e(TAG, "IAP initialization failed", e);
            return GamebaseError.newError(DOMAIN, PURCHASE_NOT_INITIALIZED, e);
        }
    }

    /**
     * Finds the store product whose market item id is the Gamebase product id (ignoring case).
     */
    public void findItemByProductId(@Nullable Activity activity, @NonNull final String gamebaseProductId,
                                    @NonNull final PurchasableItemCallback callback) {
        findItem(activity, "product ID " + gamebaseProductId, callback, new ItemMatcher() {
            @Override
            public boolean matches(@NonNull PurchasableItem item) {
                // The match ignores case: product id "Gem_100" matches market item id "gem_100".
                return gamebaseProductId.equalsIgnoreCase(item.marketItemId);
            }
        });
    }

    /**
     * Finds the store product with the item sequence.
     */
    public void findItemByItemSeq(@Nullable Activity activity, final long itemSeq,
                                  @NonNull final PurchasableItemCallback callback) {
        findItem(activity, "item sequence " + itemSeq, callback, new ItemMatcher() {
            @Override
            public boolean matches(@NonNull PurchasableItem item) {
                return item.itemSeq == itemSeq;
            }
        });
    }

    /**
     * Lets both lookups share findItem; they differ only in the test applied to each product.
     */
    private interface ItemMatcher {
        boolean matches(@NonNull PurchasableItem item);
    }

    private void findItem(@Nullable Activity activity, @NonNull final String what,
                          @NonNull final PurchasableItemCallback callback, @NonNull final ItemMatcher matcher) {
        String storeCode = getStoreCode();
        try {
            // A null store code is sent as an empty string; the text in what is used only in the
            // not-found message.
            IapPurchaseManager.INSTANCE.requestProductDetails(activity, storeCode == null ? "" : storeCode,
                new ProductDetailsListener() {
                    @Override
                    public void onProductDetailsReceived(@NonNull String storeCode, @NonNull IapResult result,
                                                         @Nullable List<? extends PurchasableItem> productDetailsList,
                                                         @Nullable List<? extends PurchasableItem> invalidProductList) {
                        if (!result.isSuccess()) {
                            callback.onResult(null, IapConverter.toGamebaseException(result, DOMAIN));
                            return;
                        }
                        // Only the purchasable list is searched, never the invalid one, and the
                        // first match in the list's order wins, so two products sharing an item
                        // sequence yield the earlier one.
                        if (productDetailsList != null) {
                            for (PurchasableItem item : productDetailsList) {
                                if (matcher.matches(item)) {
                                    callback.onResult(item, null);
                                    return;
                                }
                            }
                        }
                        // Reached when the list is null, empty or has no match; for example, a
                        // missing item sequence 42 gives "No purchasable product with item
                        // sequence 42."
                        callback.onResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN,
                            PURCHASE_NOT_EXIST_PRODUCT_ID, "No purchasable product with " + what + "."));
                    }
                });
        } catch (Exception e) {
            // Anything thrown while starting the request is reported as PURCHASE_NOT_INITIALIZED
            // whatever its type, unlike PurchaseManager's mapping by type.
            callback.onResult(null, GamebaseError.newError(DOMAIN, PURCHASE_NOT_INITIALIZED, e));
        }
    }
}
