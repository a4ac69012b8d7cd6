/*
 * Returns a new AuthGoogle on every call; @Keep stops code shrinking from removing or renaming it.
 */
package com.pridalio.android.gamebase.auth.google

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
internal object AuthProviderFactory {

    @JvmStatic
    @Keep
    fun create(): AuthProvider {
        return AuthGoogle()
    }
}
