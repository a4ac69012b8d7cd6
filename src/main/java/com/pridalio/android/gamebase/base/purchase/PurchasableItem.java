/*
 * A public-field record converted by ValueObject's Gson, whose JSON keys equal the field names
 * because no naming policy is set.
 */
package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A product that can be bought.
 */
public class PurchasableItem extends ValueObject {
    public long itemSeq;
    public float price;
    public String currency;
    public String itemName;
    public String marketItemId;
    public String productType;
    public boolean isActive;
    public String localizedPrice;
    public String localizedTitle;
    public String localizedDescription;
}
