/*
 * Holds the same receipt fields as PurchasableReceipt plus statusCode and statusDescription, each
 * mapped to a JSON key of the same name by ValueObject's Gson. It does not extend
 * PurchasableReceipt, so each class is decoded on its own.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A subscription purchase with its current status.
 */
public class PurchasableSubscriptionStatus extends ValueObject {
    public String storeCode;
    public String paymentId;
    public String originalPaymentId;
    public String paymentSeq;
    public String marketItemId;
    public long itemSeq;
    public String productType;
    public String userId;
    public float price;
    public String currency;
    public String purchaseToken;
    public String purchaseType;
    public long purchaseTime;
    public long expiryTime;
    public String payload;
    public int statusCode;
    public String statusDescription;
    public String gamebaseProductId;
}
