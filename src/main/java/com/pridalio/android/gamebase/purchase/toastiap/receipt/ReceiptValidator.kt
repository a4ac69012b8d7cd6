@file:JvmName("ReceiptValidator")

package com.pridalio.android.gamebase.purchase.toastiap.receipt

import androidx.annotation.VisibleForTesting

import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * This function checks a billing receipt for validity.
 *
 * @return true if the receipt is valid, false otherwise.
 */
@VisibleForTesting
fun PurchasableReceipt?.isValidReceipt(): Boolean {
    // Null receipts, empty payment sequences or tokens, and prices of zero or below count as
    // invalid.
    return this != null &&
        !paymentSeq.isNullOrEmpty() &&
        !purchaseToken.isNullOrEmpty() &&
        !(price <= 0.0f)
}
