/*
 * Forwards the three outcomes that attachCallback reports for a revoke-access task to a Gamebase
 * withdraw callback, passing the error to onFail unchanged.
 */
package com.pridalio.android.gamebase.auth.google

import com.pridalio.android.gamebase.auth.google.AuthGoogle.ResultCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider

internal class WithdrawCallbackAdapter(private val withdrawCallback: AuthProvider.WithdrawCallback) : ResultCallback {
    override fun onSuccess() {
        withdrawCallback.onSuccess()
    }

    override fun onCancel() {
        withdrawCallback.onCancel()
    }

    override fun onError(gamebaseException: GamebaseException?) {
        withdrawCallback.onFail(gamebaseException)
    }
}
