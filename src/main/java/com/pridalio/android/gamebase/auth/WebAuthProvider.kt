package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.error.ParameterErrors
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import com.pridalio.android.gamebase.util.CommonUtil

/**
 * An IdP logged in through the Gamebase web login page. Login opens [getLoginActivityClass] on the
 * page at launching's `launching.app.loginUrls.gamebaseUrl` (with idPCode, clientId, serviceId,
 * redirectUri and the [socialNetworkingSystemCodeMapForGamebaseWebAuthSign] entries as query
 * parameters). The page ends by loading the redirect URI with `code` (the authorization code),
 * `session` or `error`; the activity returns them as its result, which becomes the credential.
 */
abstract class WebAuthProvider : AuthProvider {

    private lateinit var mIdpName: String
    private var configuration: AuthProviderConfiguration? = null
    private var credential: AuthProviderCredential? = null
    private var loginCallback: AuthProvider.LoginCallback? = null
    private var initError: GamebaseException? = null

    /** The IdP's service id at the web login page. */
    var serviceId: String? = null

    val idpName: String
        get() = mIdpName

    abstract fun getLoginActivityClass(): Class<out Activity>

    /** Values put into the credential (its "sub_code") after a web login. */
    open val socialNetworkingSystemCodeMapForSsoSign: Map<String, String>
        get() = emptyMap()

    /** Query parameters added to the web login page's URL. */
    open val socialNetworkingSystemCodeMapForGamebaseWebAuthSign: Map<String, String>
        get() = emptyMap()

    override val userId: String?
        get() = null

    override val profile: AuthProviderProfile?
        get() = null

    override val appleAuthorizationCode: String?
        get() = credential?.authorizationCode

    override fun getProviderName(): String = mIdpName

    override fun getAccessToken(): String? = credential?.accessToken

    override fun getInitializeError(): GamebaseException? = initError

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        initError = null
        if (applicationContext == null) {
            initError = ParameterErrors.nullParameterError("applicationContext")
            return
        }
        if (authProviderConfiguration == null) {
            initError = ParameterErrors.nullParameterError("authProviderConfiguration")
            return
        }
        mIdpName = authProviderConfiguration.providerName
        configuration = authProviderConfiguration
    }

    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        val loginUrl = CommonUtil.findStringByPath(authProviderConfiguration.launchingInfo, "launching.app.loginUrls.gamebaseUrl")
        if (loginUrl.isNullOrEmpty()) {
            callback?.onFail(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3009, "The launching information has no gamebaseUrl."))
            return
        }

        val builder = Uri.parse(loginUrl).buildUpon()
            .appendQueryParameter("idPCode", idpName)
            .appendQueryParameter("redirectUri", REDIRECT_URI)
        authProviderConfiguration.clientId?.let { builder.appendQueryParameter("clientId", it) }
        serviceId?.let { builder.appendQueryParameter("serviceId", it) }
        for ((key, value) in socialNetworkingSystemCodeMapForGamebaseWebAuthSign) {
            builder.appendQueryParameter(key, value)
        }

        loginCallback = callback
        val intent = Intent(activity, getLoginActivityClass())
            .putExtra(EXTRA_URL, builder.build().toString())
            .putExtra(EXTRA_REDIRECT_URI, REDIRECT_URI)
        Logger.d(TAG, "login(${idpName})")
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) {
            return
        }
        val callback = loginCallback ?: return
        loginCallback = null

        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel(data)
            return
        }

        val authorizationCode = data?.getStringExtra(EXTRA_AUTHORIZATION_CODE)
        if (authorizationCode.isNullOrEmpty()) {
            val error = data?.getStringExtra(EXTRA_ERROR) ?: "The web login gave no authorization code."
            callback.onFail(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3009, error))
            return
        }

        val newCredential = AuthProviderCredential(idpName, authorizationCode)
        newCredential.session = data.getStringExtra(EXTRA_SESSION)
        newCredential.subCode = socialNetworkingSystemCodeMapForSsoSign["sub_code"]
        credential = newCredential
        callback.onSuccess(newCredential, null)
    }

    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        credential = null
        callback?.onSuccess()
    }

    override fun withdraw(activity: Activity, callback: AuthProvider.WithdrawCallback?) {
        credential = null
        callback?.onSuccess()
    }

    companion object {
        private const val TAG = "WebAuthProvider"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.WebAuthProvider"

        /** Request code of the web login activity. */
        const val REQUEST_CODE = 0x7AB1

        /** Where the web login page sends the browser when it is done. */
        const val REDIRECT_URI = "gamebase://webauth/callback"

        /** Extras of the web login activity's intent. */
        const val EXTRA_URL = "url"
        const val EXTRA_REDIRECT_URI = "redirect_uri"

        /** Extras of the web login activity's result. */
        const val EXTRA_AUTHORIZATION_CODE = "authorization_code"
        const val EXTRA_SESSION = "session"
        const val EXTRA_ERROR = "error"
    }
}
