package com.pridalio.android.gamebase.purchase.toastiap.result

/**
 * A callback interface to be used when the result is determined.
 */
fun interface ResultListener {
    /**
     * Receives the outcome; check isSuccess or code to tell success from failure.
     */
    fun onResult(result: ToastIapResult)
}
