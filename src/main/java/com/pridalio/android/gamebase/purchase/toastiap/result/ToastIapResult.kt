/*
 * Holds a result code, a message and an optional cause, and only code 0 counts as success. Both
 * the error code (-1) and the canceled code (1) make isFailure true.
 */
package com.pridalio.android.gamebase.purchase.toastiap.result

class ToastIapResult @JvmOverloads constructor(
    val code: Int,
    val message: String,
    val cause: Throwable? = null
) {
    val isSuccess: Boolean
        get() = (code == success)

    val isFailure: Boolean
        get() = !isSuccess

    companion object {
        const val error: Int = -1
        const val success: Int = 0
        const val canceled: Int = 1

        /**
         * Create an error result
         * @param throwable Error cause
         * @return ToastIapResult
         */
        @JvmStatic
        fun createError(throwable: Throwable): ToastIapResult {
            // Error results always carry the fixed message "Error." with the given throwable as
            // the cause.
            return ToastIapResult(
                error,
                "Error.",
                throwable
            )
        }

        /**
         * Create a result for a user cancellation
         * @return ToastIapResult
         */
        @JvmStatic
        fun createCanceled(): ToastIapResult {
            return ToastIapResult(
                canceled,
                "User Canceled.",
                null
            )
        }
    }
}
