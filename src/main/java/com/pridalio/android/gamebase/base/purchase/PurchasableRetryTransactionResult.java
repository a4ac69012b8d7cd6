package com.pridalio.android.gamebase.base.purchase;

import com.pridalio.android.gamebase.base.ValueObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Outcome of retrying unfinished purchases: the receipts now finished, and the ones that failed.
 */
public class PurchasableRetryTransactionResult extends ValueObject {
    public List<PurchasableReceipt> successList = new ArrayList<>();
    public List<PurchasableReceipt> failList = new ArrayList<>();
}
