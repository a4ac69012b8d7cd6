package com.cynovio.android.iap.util;

/**
 * IAP value helpers.
 */
public final class IapHelper {
    private IapHelper() {
    }

    /**
     * Converts a price in micros (1,000,000 micros = 1 unit) to a float price: 1990000 gives 1.99f.
     */
    public static float priceFloatValueOfMicros(long priceAmountMicros) {
        return (float) (priceAmountMicros / 1_000_000.0);
    }
}
