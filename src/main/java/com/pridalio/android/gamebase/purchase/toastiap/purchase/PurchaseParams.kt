/*
 * Carries the product id and the two optional payloads of one purchase request. Instances come
 * only from Builder.build(), because the constructor is private.
 */
package com.pridalio.android.gamebase.purchase.toastiap.purchase

import com.pridalio.android.gamebase.util.ParameterChecker

class PurchaseParams {
    val productId: String
    val gamebasePayload: String?
    val developerPayload: String?

    data class Builder(
        private var productId: String = "",
        private var gamebasePayload: String? = null,
        private var developerPayload: String? = null
    ) {

        fun setProductId(productId: String): Builder {
            this.productId = productId
            return this
        }

        fun setGamebasePayload(payload: String?): Builder {
            this.gamebasePayload = payload
            return this
        }

        fun setDeveloperPayload(payload: String?): Builder {
            this.developerPayload = payload
            return this
        }

        // productId starts as an empty string, so calling build() without setProductId passes ""
        // to ParameterChecker.validate. Both payloads may stay null.
        fun build(): PurchaseParams {
            return PurchaseParams(productId, gamebasePayload, developerPayload)
        }
    }

    private constructor(productId: String, gamebasePayload: String?, developerPayload: String?) {
        // Validation runs before any field is assigned.
        ParameterChecker.validate(productId, "productId")
        this.productId = productId
        this.gamebasePayload = gamebasePayload
        this.developerPayload = developerPayload
    }
}
