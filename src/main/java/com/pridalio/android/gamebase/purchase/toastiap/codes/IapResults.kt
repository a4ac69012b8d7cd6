package com.pridalio.android.gamebase.purchase.toastiap.codes

import com.cynovio.android.iap.IapResult

/**
 * Results the modules answer without reaching a store.
 */
object IapResults {
    /**
     * Message of the result returned for a module that is not supported.
     */
    const val UNSUPPORTED_MODULE_MESSAGE = "Not supported module"

    /**
     * Builds a result with fixed code 5 and the given message.
     */
    fun errorResult(message: String): IapResult {
        return IapResult(5, message)
    }

    /**
     * Builds a result with fixed code -2, the given message and null as third argument.
     */
    fun notSupportedResultWithMessage(message: String): IapResult {
        return IapResult(-2, message, null)
    }

    fun notSupportedResult(): IapResult {
        return notSupportedResultWithMessage(UNSUPPORTED_MODULE_MESSAGE)
    }
}
