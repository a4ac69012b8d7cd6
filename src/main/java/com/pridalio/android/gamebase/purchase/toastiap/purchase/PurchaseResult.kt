/*
 * Adds a nullable purchase receipt to an IapResult. The first constructor copies the code, message
 * and cause from an existing result and delegates to the second.
 */
package com.pridalio.android.gamebase.purchase.toastiap.purchase

import com.cynovio.android.iap.IapResult
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

class PurchaseResult : IapResult {
    val purchase: PurchasableReceipt?

    constructor(result: IapResult, purchase: PurchasableReceipt?) : this(
        result.code,
        result.message,
        result.cause,
        purchase
    )

    constructor(
        code: Int,
        message: String,
        cause: Throwable?,
        purchase: PurchasableReceipt?
    ) : super(code, message, cause) {
        this.purchase = purchase
    }
}
