/*
 * Joins a server product with its price data from the store. Id, sequence, type and activation
 * come from the product. Title and description come from the constructor arguments and replace the
 * product's own. The price is held both as micros and as a float amount, with a currency code and
 * an optional localized text.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A server product joined with its store details (price).
 */
public class IapProductDetails extends IapProduct {
    private final long priceAmountMicros;
    private final float price;
    @NonNull
    private final String priceCurrencyCode;
    @Nullable
    private final String localizedPrice;

    public IapProductDetails(@NonNull IapProduct product, @Nullable String productTitle,
                             @Nullable String productDescription, long priceAmountMicros, float price,
                             @NonNull String priceCurrencyCode, @Nullable String localizedPrice) {
        super(product.getProductId(), product.getProductSequence(), product.getProductType(),
            productTitle, productDescription, product.isActivated());
        this.priceAmountMicros = priceAmountMicros;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
        this.localizedPrice = localizedPrice;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public float getPrice() {
        return price;
    }

    @NonNull
    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Nullable
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    @NonNull
    @Override
    public String toString() {
        // Sequence, title, description, micros and the localized price are left out of this text.
        return "IapProductDetails{productId=" + getProductId() + ", productType=" + getProductType()
            + ", price=" + price + ", priceCurrencyCode=" + priceCurrencyCode + "}";
    }
}
