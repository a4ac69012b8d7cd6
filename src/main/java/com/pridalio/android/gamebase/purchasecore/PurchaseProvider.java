package com.pridalio.android.gamebase.purchasecore;

/**
 * The core's purchase module: joins PurchaseManager to the store modules.
 */
public class PurchaseProvider {
    public PurchaseProvider() {
    }
}
