package com.pridalio.android.gamebase.base.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential

/**
 * An IdP adapter: the auth service initializes it with the IdP's configuration, runs its login to
 * get a credential for the gateway, and forwards activity results, logout and withdraw to it.
 */
interface AuthProvider {

    val adapterVersion: String

    /** The user's id at the IdP, known after a login. */
    val userId: String?

    /** The user's profile at the IdP, known after a login. */
    val profile: AuthProviderProfile?

    /** Whether this IdP can be used on this device. */
    val isProviderSupported: Boolean
        get() = true

    /** Why the IdP can't be used, when [isProviderSupported] is false. */
    val unsupportedException: GamebaseException?
        get() = null

    /** The authorization code of an Apple login, for IdPs that give one. */
    val appleAuthorizationCode: String?
        get() = null

    fun getProviderName(): String

    /** The user's access token at the IdP, known after a login. */
    fun getAccessToken(): String?

    /**
     * Prepares the adapter. Failures are kept for [getInitializeError] or thrown as
     * IllegalArgumentException.
     */
    fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?)

    /** The error the last [initialize] recorded, or null. */
    fun getInitializeError(): GamebaseException? = null

    fun isAvailable(): Boolean = true

    fun isDefaultProvider(): Boolean = false

    fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: LoginCallback?)

    fun logout(activity: Activity?, callback: LogoutCallback?)

    fun withdraw(activity: Activity, callback: WithdrawCallback?)

    /** Receives the result of an activity the adapter started during login. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    interface LoginCallback {
        fun onSuccess(credential: AuthProviderCredential?, profile: AuthProviderProfile?)

        fun onFail(exception: GamebaseException)

        fun onCancel(data: Intent?)
    }

    interface LogoutCallback {
        fun onSuccess()

        fun onCancel()

        fun onFail(exception: GamebaseException?)
    }

    interface WithdrawCallback {
        fun onSuccess()

        fun onCancel()

        fun onFail(exception: GamebaseException?)
    }
}
