/*
 * Forwards the three outcomes that attachCallback reports for a sign-out task to a Gamebase logout
 * callback, passing the error to onFail unchanged.
 */
package com.pridalio.android.gamebase.auth.google

import com.pridalio.android.gamebase.auth.google.AuthGoogle.ResultCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider

internal class LogoutCallbackAdapter(private val logoutCallback: AuthProvider.LogoutCallback) : ResultCallback {
    override fun onSuccess() {
        logoutCallback.onSuccess()
    }

    override fun onCancel() {
        logoutCallback.onCancel()
    }

    override fun onError(gamebaseException: GamebaseException?) {
        logoutCallback.onFail(gamebaseException)
    }
}
