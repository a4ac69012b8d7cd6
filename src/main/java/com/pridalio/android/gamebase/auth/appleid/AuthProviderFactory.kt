/*
 * Exposes a keep-annotated static factory that returns a new AppleIdAdapter as this module's
 * AuthProvider.
 */
package com.pridalio.android.gamebase.auth.appleid

import androidx.annotation.Keep
import com.pridalio.android.gamebase.auth.appleid.adapter.AppleIdAdapter
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {
    @Keep
    @JvmStatic
    fun create(): AuthProvider {
        return AppleIdAdapter()
    }
}
