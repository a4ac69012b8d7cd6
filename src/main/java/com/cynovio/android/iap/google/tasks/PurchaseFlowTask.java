package com.cynovio.android.iap.google.tasks;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapPurchaseFlowParams;
import com.cynovio.android.iap.IapReservation;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.UserInfo;

import java.util.Locale;

/**
 * Starts a purchase: checks the user and the product, reserves the purchase on the server and
 * launches the store's billing flow. Returns the reservation; the purchase itself is reported
 * later by the store.
 */
public class PurchaseFlowTask extends BaseGoogleIapTask<IapReservation> {
    @NonNull
    private final Activity activity;
    @NonNull
    private final IapPurchaseFlowParams params;

    public PurchaseFlowTask(@NonNull GoogleIapClient googleClient, @Nullable UserInfo userInfo,
                            @NonNull Activity activity, @NonNull IapPurchaseFlowParams params) {
        super(googleClient, "PURCHASE", userInfo);
        this.activity = activity;
        this.params = params;
    }

    @NonNull
    @Override
    public IapReservation execute() throws IapException {
        checkUserId();
        IapProduct product = queryProduct(params.getProductId());
        checkProductAvailable(product);
        SkuDetails skuDetails = querySkuDetails(product);
        IapReservation reservation = reservePurchase(product, skuDetails,
            Locale.getDefault().getCountry(),
            params.getDeveloperPayload(),
            params.getExtras());
        launchPurchaseFlow(activity, skuDetails, reservation);
        return reservation;
    }
}
