/*
 * Describes a product as the IAP server registers it. Its JSON reader for nullable strings is also
 * used by the purchase class. Id, sequence and type are never null, because absent keys read as
 * empty strings. Title and description become null when the key is missing or holds a JSON null.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * A product registered on the IAP server. productType is the server's type (CONSUMABLE,
 * UNCONSUMABLE, AUTO_RENEWABLE, CONSUMABLE_AUTO_RENEWABLE).
 */
public class IapProduct {
    @NonNull
    private final String productId;
    @NonNull
    private final String productSequence;
    @NonNull
    private final String productType;
    @Nullable
    private final String productTitle;
    @Nullable
    private final String productDescription;
    private final boolean activated;

    /**
     * Takes the values as given, without any checks.
     */
    public IapProduct(@NonNull String productId, @NonNull String productSequence, @NonNull String productType,
                      @Nullable String productTitle, @Nullable String productDescription, boolean activated) {
        this.productId = productId;
        this.productSequence = productSequence;
        this.productType = productType;
        this.productTitle = productTitle;
        this.productDescription = productDescription;
        this.activated = activated;
    }

    /**
     * Reads a product of the IAP server's answer: productId, productSequence, productType,
     * productTitle, productDescription, activated.
     */
    @NonNull
    public static IapProduct fromJson(@NonNull JSONObject json) {
        // A missing activated key reads as false.
        return new IapProduct(
            json.optString("productId"),
            json.optString("productSequence"),
            json.optString("productType"),
            optStringOrNull(json, "productTitle"),
            optStringOrNull(json, "productDescription"),
            json.optBoolean("activated"));
    }

    @Nullable
    static String optStringOrNull(@NonNull JSONObject json, @NonNull String key) {
        // isNull is true both for a missing key and for a JSON null, so either case gives null.
        // Any other value is turned into text, e.g. the number 5 gives "5".
        return json.isNull(key) ? null : json.optString(key);
    }

    @NonNull
    public String getProductId() {
        return productId;
    }

    @NonNull
    public String getProductSequence() {
        return productSequence;
    }

    @NonNull
    public String getProductType() {
        return productType;
    }

    @Nullable
    public String getProductTitle() {
        return productTitle;
    }

    @Nullable
    public String getProductDescription() {
        return productDescription;
    }

    public boolean isActivated() {
        return activated;
    }

    @NonNull
    @Override
    public String toString() {
        // Title and description are left out of this text.
        return "IapProduct{productId=" + productId + ", productSequence=" + productSequence
            + ", productType=" + productType + ", activated=" + activated + "}";
    }
}
