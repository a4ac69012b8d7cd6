package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A subscription purchase with its current status.
 */
public class IapSubscriptionStatus extends IapPurchase {
    private final int statusCode;
    @Nullable
    private final String statusDescription;

    /**
     * Reads the purchase fields plus statusCode and statusDescription.
     */
    public IapSubscriptionStatus(@NonNull JSONObject json) {
        super(json);
        this.statusCode = json.optInt("statusCode");
        this.statusDescription = IapProduct.optStringOrNull(json, "statusDescription");
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getStatusDescription() {
        return statusDescription;
    }
}
