/*
 * A public-field receipt read from and written to JSON by ValueObject's Gson, with each key equal
 * to its field name; fields missing from the JSON stay 0, false or null.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A purchase verified by the IAP server.
 */
public class PurchasableReceipt extends ValueObject {
    public long itemSeq;
    public String marketItemId;
    public String gamebaseProductId;
    public float price;
    public String currency;
    public String paymentSeq;
    public String purchaseToken;
    public String productType;
    public String paymentId;
    public String originalPaymentId;
    public String payload;
    public long purchaseTime;
    public long expiryTime;
    public String userId;
    public String purchaseType;
    public String storeCode;
}
