/*
 * Implements guest login for the AuthProvider contract without any network call or screen.
 * initialize reads the IdP access token from the configuration and wraps it in a GuestProfile, so
 * the token also serves as the user ID. login turns that token into a "guest" credential and
 * reports success at once. logout and withdraw clear only the stored credential. initialize must
 * run before login, or the credential carries a null token.
 */
package com.pridalio.android.gamebase.guest

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.util.ParameterChecker

/**
 * [AuthProvider] 를 구현하는 Guest AuthProvider 클래스이다.
 */
internal class GuestAuthProvider : AuthProvider {
    private var credential: AuthProviderCredential? = null
    private var accessToken: String? = null
    private var guestProfile: GuestProfile? = null

    override val adapterVersion: String
        get() = Gamebase.getSDKVersion()

    override fun getProviderName(): String = "guest"

    override fun getAccessToken(): String? = accessToken

    override val isProviderSupported: Boolean
        get() = true

    override val unsupportedException: GamebaseException?
        get() = null

    override val appleAuthorizationCode: String?
        get() = null

    /**
     * Comes from the profile, which holds the access token, so after initialize it equals that
     * token and before initialize it is null.
     */
    override val userId: String?
        get() = guestProfile?.getUserId()

    override val profile: AuthProviderProfile?
        get() = guestProfile

    /**
     * The profile is built before the token is checked, so it is replaced even when the
     * configuration gives no token.
     */
    override fun initialize(applicationContext: Context?, configuration: AuthProviderConfiguration?) {
        accessToken = configuration?.getIdPAccessToken()
        guestProfile = GuestProfile(accessToken)

        ParameterChecker.checkNotNull(accessToken, "mGuestIdPAccessToken")
    }

    /**
     * Left empty because login never starts an activity and never waits for its result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration,
                       callback: AuthProvider.LoginCallback?) {
        // Uses the token stored by initialize and ignores the activity and configuration
        // arguments.
        val newCredential = AuthProviderCredential(
            "guest",
            accessToken,
            null
        )
        credential = newCredential

        callback?.onSuccess(newCredential, null)
    }

    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        // Clears only the credential; the token and profile stay, so a later login rebuilds the
        // same credential.
        credential = null

        callback?.onSuccess()
    }

    /**
     * Does the same local clearing as logout; nothing is sent anywhere.
     */
    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawCallback?) {
        credential = null

        callback?.onSuccess()
    }
}
