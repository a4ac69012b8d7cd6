/*
 * Implements Facebook sign-in on top of the Facebook SDK. initialize must run first: it stores the
 * provider name and picks the app id and client token, preferring console values over manifest
 * meta-data. It then starts the SDK, can force web-only login, and registers a CallbackManager
 * whose results route back into this object. login stores the caller's callback and either
 * refreshes an existing token or opens the SDK login; the host must forward onActivityResult so
 * results arrive. On success a Graph "me" request fetches the profile before the callback gets
 * credentials and profile, and every outcome clears the callback so it fires once.
 */
package com.pridalio.android.gamebase.auth.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pridalio.android.gamebase.annotation.CallbackField
import com.pridalio.android.gamebase.auth.facebook.common.FacebookProfile
import com.pridalio.android.gamebase.auth.facebook.common.VersionInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.getManifestMetaData
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import com.pridalio.android.gamebase.reportInternalError
import com.pridalio.android.gamebase.util.CommonUtil
import org.json.JSONException

internal class AuthFacebook : AuthProvider {

    /**
     * Created only at the end of a successful initialize; while it stays null, onActivityResult
     * forwards nothing.
     */
    private var callbackManager: CallbackManager? = null

    /**
     * Callback of the login in progress. login sets it, and the first success, failure or cancel
     * clears it; onActivityResult ignores results while it is null.
     */
    @CallbackField
    private var loginCallback: AuthProvider.LoginCallback? = null

    /**
     * Assigned only after initialize passes its null checks, so getProviderName and credential
     * building throw if initialize returned early.
     */
    private lateinit var mProviderName: String

    override fun getProviderName(): String = mProviderName

    /**
     * Built only after a successful profile request; logout and withdraw reset both this and
     * facebookProfile to null.
     */
    private var credentials: AuthProviderCredential? = null

    private var facebookProfile: FacebookProfile? = null

    override val profile: AuthProviderProfile?
        get() = facebookProfile

    private var permissions: List<String>? = null

    /**
     * Null after an initialize that reaches the SDK start and succeeds; otherwise it holds the
     * reason initialize stopped early.
     */
    private var initError: GamebaseException? = null

    override val adapterVersion: String
        get() = VersionInfo.version

    /**
     * Read live from the SDK's current token rather than cached, so it follows refreshes and
     * logouts.
     */
    override val userId: String?
        get() = AccessToken.getCurrentAccessToken()?.userId

    override fun getAccessToken(): String? {
        return AccessToken.getCurrentAccessToken()?.token
    }

    /**
     * Returns null on success or the error for initialize to store. Anything thrown inside the
     * try, whether an Exception or an Error, becomes a GamebaseException with code -1 instead of
     * propagating.
     */
    private fun initializeSdk(applicationContext: Context, authProviderConfiguration: AuthProviderConfiguration): GamebaseException? {
        val consoleClientId = authProviderConfiguration.clientId

        val metadataClientId = getManifestMetaData<String>(applicationContext, "com.facebook.sdk.ApplicationId", null, false).first
        val clientId = resolveClientId(consoleClientId, metadataClientId)

        val consoleAdditionalInfo = authProviderConfiguration.consoleAdditionalInfo
        val metadataClientToken = getManifestMetaData<String>(applicationContext, "com.facebook.sdk.ClientToken", null, false).first
        val clientToken = resolveClientToken(consoleAdditionalInfo, metadataClientToken)

        try {
            // With no id from either source the SDK is never touched; the 3999 error is reported
            // internally and then returned.
            if (clientId == null) {
                val error = GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3999)
                reportInternalError("AuthFacebook.initializeFacebookSdk", "clientId == null", error)
                return error
            }

            Logger.v(TAG, "Facebook clientId: $clientId")
            FacebookSdk.setApplicationId(clientId)

            // A null or empty token is simply not passed to the SDK.
            if (!clientToken.isNullOrEmpty()) {
                Logger.v(TAG, "Facebook clientToken: $clientToken")
                FacebookSdk.setClientToken(clientToken)
            }

            // The id and token are set beforehand so they are in place when sdkInitialize runs.
            FacebookSdk.sdkInitialize(applicationContext)
            return null

        } catch (e: Exception) {
            return GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", e)
        } catch (e: Error) {
            return GamebaseException("com.facebook.FacebookSdk", -1, "Exception from FacebookSdk.sdkInitialize", e)
        }
    }

    @VisibleForTesting
    internal fun resolveClientId(clientIdFromConsole: String?, clientIdFromMetaData: String?): String? {
        return if (clientIdFromConsole.isNullOrEmpty()) {
            clientIdFromMetaData
        } else {
            clientIdFromConsole
        }
    }

    @Suppress("UNCHECKED_CAST")
    @VisibleForTesting
    internal fun resolveClientToken(consoleAdditionalInfo: Map<String, Any?>, clientTokenFromMetaData: String?): String? {
        val clientTokenFromMap: String? = if (consoleAdditionalInfo.containsKey("facebook_client_token")) {
            consoleAdditionalInfo["facebook_client_token"] as String?
        } else {
            null
        }
        return if (clientTokenFromMap.isNullOrEmpty()) {
            clientTokenFromMetaData
        } else {
            clientTokenFromMap
        }
    }

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        Logger.d(TAG, "initialize()")

        // Null arguments store an error and return before any SDK call, leaving callbackManager
        // null and mProviderName unassigned.
        applicationContext ?: run {
            initError = CommonUtil.newNullParameterError("applicationContext")
            return
        }

        authProviderConfiguration ?: run {
            initError = CommonUtil.newNullParameterError("authProviderConfiguration")
            return
        }

        val facebookSdkVersion = FacebookSdk.getSdkVersion()
        Logger.d(TAG, "Auth Facebook Adapter Version: $adapterVersion")
        Logger.d(TAG, "Facebook SDK Version: $facebookSdkVersion")

        mProviderName = authProviderConfiguration.providerName

        permissions = null

        FacebookSdk.setIsDebugEnabled(authProviderConfiguration.isDebugMode)

        val consoleAdditionalInfo = authProviderConfiguration.consoleAdditionalInfo

        // These console-level permissions are replaced by the per-call list each time login runs.
        permissions = parsePermissions(consoleAdditionalInfo)
        Logger.i(TAG, "providerName: $mProviderName")
        Logger.i(TAG, "permission: $permissions")

        // A failed SDK start returns here, which skips both enforce_app2web handling and callback
        // registration.
        initError = initializeSdk(applicationContext, authProviderConfiguration)
        if (null != initError) {
            return
        }

        // The value may be a Boolean or a String. The Boolean cast is tried first; if it throws,
        // including on null, the value is read as a String and compared to "true" ignoring case,
        // so "TRUE" also forces web-only login. Any other type, or a false value, leaves the login
        // behavior unchanged.
        if (consoleAdditionalInfo.containsKey("enforce_app2web")) {
            var enforceApp2web = false

            try {
                enforceApp2web = consoleAdditionalInfo["enforce_app2web"] as Boolean
                Logger.d(TAG, "enforce_app2web : $enforceApp2web")

                if (enforceApp2web) {
                    LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                }
            } catch (e: Exception) {
                try {
                    val value = consoleAdditionalInfo["enforce_app2web"] as String?

                    Logger.d(TAG, "enforce_app2web : $value")

                    enforceApp2web = value.equals("true", true)

                    if (enforceApp2web) {
                        LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY)
                    }
                } catch (e: Exception) {
                }
            }
        }

        // Registered with LoginManager so that SDK results reach handleLoginSuccess, cancelLogin
        // and handleLoginError through this object.
        val manager = CallbackManager.Factory.create()
        callbackManager = manager
        registerLoginCallback(manager)
    }

    /**
     * Does not consult initError, so it reports true even after initialize failed.
     */
    override fun isAvailable(): Boolean {
        return true
    }

    override fun getInitializeError(): GamebaseException? {
        return initError
    }

    /**
     * Permissions come from the per-call additionalInfo, not the console info. The callback is
     * stored before starting so the result handlers can reach it, and a second login before the
     * first finishes replaces the stored callback.
     */
    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, loginCallback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "Facebook login.")
        Logger.d(TAG, "additionalInfo:$authProviderConfiguration")

        val loginPermissions = parsePermissions(authProviderConfiguration.additionalInfo)
        this.permissions = loginPermissions
        this.loginCallback = loginCallback

        startLogin(activity, loginPermissions)
    }

    @Suppress("UNCHECKED_CAST")
    private fun parsePermissions(additionalInfo: Map<String, Any?>?): List<String> {
        var results: List<String> = listOf("public_profile", "email")

        if (null == additionalInfo) {
            return results
        }

        val permissionsFromConsole = additionalInfo["facebook_permission"]

        if (permissionsFromConsole is List<*>) {
            val permissions = ArrayList<String>()

            permissionsFromConsole
                .filterIsInstance<String>()
                .forEach { permissions.add(it) }

            results = permissions
        }
        return results
    }

    private fun registerLoginCallback(callbackManager: CallbackManager) {
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                handleLoginSuccess(result.accessToken)
            }

            override fun onCancel() {
                cancelLogin()
            }

            override fun onError(error: FacebookException) {
                handleLoginError(error)
            }
        })
    }

    /**
     * Logs out of the SDK, drops the cached credentials and profile, then reports success
     * unconditionally; the activity argument is not used.
     */
    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        LoginManager.getInstance().logOut()
        credentials = null
        facebookProfile = null

        logoutCallback?.onSuccess()
    }

    /**
     * Performs the same local logout as logout and always reports success.
     */
    override fun withdraw(activity: Activity, unregisterCallback: AuthProvider.WithdrawCallback?) {
        LoginManager.getInstance().logOut()
        credentials = null
        facebookProfile = null

        unregisterCallback?.onSuccess()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, (${data?.toString()}))")

        // Outside a pending login the callback manager is not fed any results.
        if (null == loginCallback) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        // callbackManager is null when initialize failed, and then the result is dropped.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reached both from the SDK login result and from a token refresh. Credentials are built only
     * once the profile request succeeds. If the profile JSON is missing or fails to parse, success
     * is still reported, carrying whatever facebookProfile held before.
     */
    private fun handleLoginSuccess(accessToken: AccessToken?) {
        Logger.d(TAG, "Facebook login success.")

        val token = accessToken?.token
        val userId = accessToken?.userId

        Logger.v(TAG, "Facebook token exists: ${token != null}")
        Logger.v(TAG, "Facebook userId: $userId")

        // A Graph error goes to handleLoginError, so a valid token with a failed profile fetch is
        // reported as a login failure.
        requestProfile(accessToken) { response, e ->
            if (e == null) {
                Logger.d(TAG, "Request profile successful")

                val jsonObject = response?.jsonObject

                credentials = AuthProviderCredential(mProviderName, token, null)

                if (jsonObject != null) {
                    try {
                        facebookProfile = FacebookProfile(jsonObject)
                    } catch (e1: JSONException) {
                        e1.printStackTrace()
                    }
                }

                // Clearing loginCallback inside run turns any later result into a no-op.
                loginCallback?.run {
                    onSuccess(credentials, facebookProfile)
                    loginCallback = null
                }
            } else {
                Logger.d(TAG, "Request profile error: $e")
                handleLoginError(e)
            }
        }
    }

    /**
     * Runs an async Graph "me" request for id, name, email, gender and birthday. It passes the
     * response and any response error's exception to callback, so a null response yields (null,
     * null), which handleLoginSuccess treats as success without a profile.
     */
    private fun requestProfile(accessToken: AccessToken?, callback: (GraphResponse?, FacebookException?) -> Unit) {
        Logger.d(TAG, "Request profile.")

        val request = GraphRequest.newMeRequest(accessToken) { `object`, response ->
            Logger.v(TAG, "Request profile completed($response)")

            var error: FacebookException? = null

            if (response != null) {
                error = response.error?.exception
            }

            callback(response, error)
        }

        val parameters = Bundle()
        parameters.putString(GraphRequest.FIELDS_PARAM, "id, name, email, gender, birthday")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * Wraps the SDK exception in Gamebase error 3009 and fires the pending callback at most once.
     */
    private fun handleLoginError(error: FacebookException) {
        Logger.e(TAG, "Facebook login error.", error)

        loginCallback?.run {
            onFail(GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3009, error))
            loginCallback = null
        }
    }

    /**
     * Reports the cancel with no error object and clears the callback.
     */
    private fun cancelLogin() {
        Logger.d(TAG, "Facebook login canceled.")

        loginCallback?.run {
            onCancel(null)
            loginCallback = null
        }
    }

    /**
     * With an existing token it first tries a refresh and treats the refreshed token as a new
     * login, skipping the login UI. Only a failed refresh, or having no token at all, opens the
     * SDK login with the given read permissions.
     */
    private fun startLogin(activity: Activity, permissions: List<String>) {
        if (AccessToken.getCurrentAccessToken() != null) {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshed(accessToken: AccessToken?) {
                    Logger.d(TAG, "OnTokenRefreshed($accessToken)")
                    handleLoginSuccess(accessToken)
                }

                override fun OnTokenRefreshFailed(exception: FacebookException?) {
                    Logger.d(TAG, "OnTokenRefreshFailed: ${exception?.message}")
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
                }
            })
        } else {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        }
    }

    companion object {
        private const val TAG = "AuthFacebook"
    }
}
