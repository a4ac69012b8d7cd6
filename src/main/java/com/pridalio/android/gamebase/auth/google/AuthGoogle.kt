/*
 * Implements Google sign-in as a Gamebase auth provider. initialize checks its inputs and stores
 * any problem in initError instead of throwing; on success it builds sign-in options that request
 * an ID token and a server auth code for the console client ID, plus any console scopes. login
 * stores the activity and callback, tries silent sign-in and otherwise launches the sign-in
 * screen, whose result the host must pass to onActivityResult. A signed-in account becomes a
 * credential holding the server auth code and a GoogleAuthProfile. initialize must reach its build
 * step before login, logout or withdraw, because signInOptions and signInClient are lateinit.
 */
package com.pridalio.android.gamebase.auth.google

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnCanceledListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.pridalio.android.gamebase.annotation.CallbackField
import com.pridalio.android.gamebase.auth.google.profile.AuthVersion
import com.pridalio.android.gamebase.auth.google.profile.GoogleAuthProfile
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.error.ParameterErrors

internal class AuthGoogle : AuthProvider {

    /**
     * Set only after both null checks in initialize pass, so getProviderName throws if initialize
     * returned on a null context or configuration.
     */
    private lateinit var providerName: String
    private var credential: AuthProviderCredential? = null
    /**
     * Source of userId and profile; null until a sign-in succeeds and again after logout or
     * withdraw.
     */
    private var googleProfile: GoogleAuthProfile? = null

    /**
     * Built in initialize with the application context, then rebuilt in login from the same
     * options with the calling activity.
     */
    private lateinit var signInClient: GoogleSignInClient
    private lateinit var signInOptions: GoogleSignInOptions
    /**
     * Holds the first input problem found by initialize; callers read it through
     * getInitializeError.
     */
    private var initError: GamebaseException? = null

    /**
     * Used to launch the sign-in screen and to show the Play services error dialog; cleared
     * together with loginCallback.
     */
    private var activity: Activity? = null

    /**
     * Non-null only while a login is pending; onActivityResult drops results that arrive while it
     * is null.
     */
    @CallbackField
    private var loginCallback: AuthProvider.LoginCallback? = null

    /**
     * Checks run in order and stop at the first failure, leaving later fields unset; for example,
     * a configuration with an empty clientId stores emptyParameterError("clientId") and never
     * builds signInClient.
     */
    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        Logger.d(TAG, "initialize()")

        if (applicationContext == null) {
            this.initError = ParameterErrors.nullParameterError("applicationContext")
            return
        }
        if (authProviderConfiguration == null) {
            this.initError = ParameterErrors.nullParameterError("authProviderConfiguration")
            return
        }
        // Read only for the log line below.
        val googlePlayVersion = applicationContext.resources.getInteger(R.integer.google_play_services_version)

        Logger.d(TAG, "Auth Google Adapter Version: $adapterVersion")
        Logger.d(TAG, "Google Play Service Version: $googlePlayVersion")

        providerName = authProviderConfiguration.providerName

        val clientId: String? = authProviderConfiguration.clientId

        // Both null and "" count as missing.
        if (clientId.isNullOrEmpty()) {
            this.initError = ParameterErrors.emptyParameterError("clientId")
            return
        }

        Logger.i(TAG, "clientId: $clientId")

        // The server auth code requested here is what handleSignInAccount puts in the credential;
        // without it sign-in ends with error 3999.
        val option: GoogleSignInOptions.Builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(clientId)
                .requestServerAuthCode(clientId)

        // Any exception while reading console scopes is swallowed, so the options keep the
        // defaults plus any scopes requested before the failure.
        try {
            val additionalParameters = authProviderConfiguration.consoleAdditionalInfo
            if (additionalParameters != null && additionalParameters.containsKey("scope")) {
                // Unchecked cast: a value that is not a List throws here, and a non-String element
                // throws while the loop below iterates, both caught by the outer handler.
                val scopes: List<String>? = additionalParameters["scope"] as List<String>?

                // Debug Logging Start
                val strScopes: StringBuilder = StringBuilder()
                strScopes.append("Google Sign-in Scopes(from Gamebase Console) :")
                // Debug Logging End

                if (scopes != null) {
                    for (each in scopes) {
                        // Debug Logging Start
                        strScopes.append(" ").append(each)
                        // Debug Logging End
                        option.requestScopes(Scope(each))
                    }
                }
                Logger.v(TAG, strScopes.toString())
            }
        } catch (ignored: Exception) {
        }

        signInOptions = option.build()
        signInClient = GoogleSignIn.getClient(applicationContext, signInOptions)
    }

    /**
     * Writes only whether the ID token and server auth code are present, never their values.
     */
    private fun logAccountInfo(account: GoogleSignInAccount) {
        Logger.v(TAG, "personName: " + account.displayName)
        Logger.v(TAG, "personGivenName: " + account.givenName)
        Logger.v(TAG, "personFamilyName: " + account.familyName)
        Logger.v(TAG, "personEmail: " + account.email)
        Logger.v(TAG, "personId: " + account.id)
        Logger.v(TAG, "personPhoto: " + account.photoUrl)
        Logger.v(TAG, "idToken: " + (if (account.idToken == null) "null" else "<redacted>"))
        Logger.v(TAG, "serverAuthCode: " + (if (account.serverAuthCode == null) "null" else "<redacted>"))
    }

    override val userId: String?
        get() {
            // Null until a successful sign-in has stored a profile.
            return if (googleProfile == null) null else googleProfile!!.getUserId()
        }

    /**
     * This provider exposes no access token; the credential passed to onSuccess carries the server
     * auth code.
     */
    override fun getAccessToken(): String? {
        return null
    }

    override val profile: AuthProviderProfile?
        get() {
            return this.googleProfile
        }

    /**
     * Replaces any earlier pending callback with this one; the outcome reaches it through
     * handleSignInAccount or handleSignInError.
     */
    override fun login(activity: Activity, authProviderConfiguration: AuthProviderConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "login()")
        this.activity = activity
        this.loginCallback = callback

        // Throws if initialize never reached the step that builds signInOptions.
        signInClient = GoogleSignIn.getClient(activity, signInOptions)

        signIn()
    }

    private fun signIn() {
        Logger.d(TAG, "signIn()")
        signInClient.silentSignIn().addOnCompleteListener { task: Task<GoogleSignInAccount> ->
            try {
                Logger.d(TAG, "silentSignIn success")
                // getResult rethrows the task's failure as ApiException, which the catch below
                // turns into the interactive fallback.
                val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)
                // Without a silently signed-in account, fall back to the interactive sign-in.
                if (account == null) {
                    loginWithView()
                } else {
                    handleSignInAccount(account)
                }
            } catch (e: ApiException) {
                val statusCode: Int = e.statusCode
                Logger.v(TAG, "silentSignIn not worked :" + CommonStatusCodes.getStatusCodeString(statusCode) + " Try authorize with view.")
                loginWithView()
            }
        }
    }

    /**
     * Only SIGN_IN results are processed; PLAY_SERVICE results from the error dialog and any other
     * code are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, " + (intent?.toString() ?: "null") + ')')

        if (loginCallback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }

        when (requestCode) {
            RequestCode.SIGN_IN -> {
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(intent)
                Logger.d(TAG, "handleSignInResult: " + task.isSuccessful)
                try {
                    // A failed sign-in surfaces here as ApiException and goes to handleSignInError
                    // instead of handleSignInAccount.
                    val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)
                    handleSignInAccount(account)
                } catch (e: ApiException) {
                    Logger.w(TAG, "signInResult failed.")
                    handleSignInError(e)
                }
            }
        }
    }

    /**
     * A cancelled sign-in reports onCancel without a dialog; any other status reports onFail, then
     * offers the Play services error dialog.
     */
    private fun handleSignInError(e: ApiException) {
        val resultStatusCode: Int = e.statusCode
        val resultStatusMessage: String = GoogleSignInStatusCodes.getStatusCodeString(resultStatusCode)

        // Debug Logging Start
        Logger.v(TAG, "resultStatusCode: $resultStatusCode")
        Logger.v(TAG, "resultStatusMessage: $resultStatusMessage")
        // Debug Logging End

        if (resultStatusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
            loginCallback?.onCancel(null)
            clearLoginCallback()
            return
        }
        loginCallback?.onFail(createSignInError(e))
        // Must run before clearLoginCallback, since the dialog needs the stored activity that
        // clearing removes.
        showPlayServiceErrorDialog(resultStatusCode)
        clearLoginCallback()
    }

    /**
     * Builds error 3009 in this class's domain with the Google status text appended, wrapping the
     * status code and the ApiException as cause.
     */
    private fun createSignInError(e: ApiException): GamebaseException {
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            3009,
            GoogleSignInStatusCodes.getStatusCodeString(e.statusCode),
            GamebaseException(GoogleSignInResult::class.java.canonicalName, e.statusCode, e)
        )
    }

    /**
     * account must be non-null, since the !! below throws otherwise; the silent path checks this
     * before calling.
     */
    private fun handleSignInAccount(account: GoogleSignInAccount?) {

        // Debug Logging Start
        logAccountInfo(account!!)
        // Debug Logging End

        val serverAuthCode: String? = account.serverAuthCode

        // Without a server auth code no credential or profile is stored, and the callback gets
        // error 3999.
        if (serverAuthCode == null) {
            val errorDescription = "Google serverAuthCode is null. Set GoogleSignInOptions.Builder.requestServerAuthCode()"

            Logger.w(TAG, errorDescription)
            loginCallback?.onFail(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, errorDescription))
            clearLoginCallback()
            return
        }

        // Pairs the provider name from initialize with the server auth code; this is what the
        // Gamebase login receives.
        credential = AuthProviderCredential(providerName, serverAuthCode)
        val googleAuthProfile: GoogleAuthProfile = GoogleAuthProfile()
        googleAuthProfile.displayName = account.displayName
        googleAuthProfile.givenName = account.givenName
        googleAuthProfile.familyName = account.familyName
        googleAuthProfile.email = account.email
        googleProfile = googleAuthProfile
        googleProfile!!.setUserId(account.id)

        var profileImageUri: Uri? = account.photoUrl
        // Accounts without a photo leave photoUrl unset.
        if (profileImageUri != null) {
            googleProfile!!.photoUrl = profileImageUri.toString()
        }

        // The callback is notified before it is cleared, so it receives this instance's credential
        // and profile.
        loginCallback?.onSuccess(credential, googleProfile)
        clearLoginCallback()
    }

    /**
     * With no activity, sign-out starts and success is reported at once without waiting for the
     * task. Without Play services, onFail gets error 10 and local state is cleared without signing
     * out. Otherwise the task result reaches the callback through LogoutCallbackAdapter.
     */
    override fun logout(activity: Activity?, logoutCallback: AuthProvider.LogoutCallback?) {
        Logger.d(TAG, "logout()")

        if (activity == null) {
            signInClient.signOut().addOnCompleteListener { task ->
                task.taskLogger()
            }

            clearCredentialAndProfile()
            logoutCallback?.onSuccess()
            return
        }

        if (!isPlayServiceAvailable(activity)) {
            logoutCallback?.onFail(createPlayServiceError())
            clearCredentialAndProfile()
            return
        }

        signInClient.signOut()
            .attachCallback(logoutCallback?.let { LogoutCallbackAdapter(it) })
            .addOnCompleteListener { task ->
                task.taskLogger()
            }

        // Local state is cleared immediately, before the sign-out task completes.
        clearCredentialAndProfile()
    }

    /**
     * Same flow as logout with an activity, but revokes access and reports through
     * WithdrawCallbackAdapter; credential and profile are cleared before the revoke task finishes.
     */
    override fun withdraw(activity: Activity, withdrawCallback: AuthProvider.WithdrawCallback?) {
        Logger.d(TAG, "withdraw()")

        if (!isPlayServiceAvailable(activity)) {
            withdrawCallback?.onFail(createPlayServiceError())
            clearCredentialAndProfile()
            return
        }

        signInClient.revokeAccess()
            .attachCallback(withdrawCallback?.let { WithdrawCallbackAdapter(it) })
            .addOnCompleteListener { task ->
                task.taskLogger()
            }

        clearCredentialAndProfile()
    }

    private fun isPlayServiceAvailable(context: Context): Boolean {
        // Any status other than SUCCESS, such as an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
    }

    /**
     * Does nothing when no activity is stored; the null check also covers codes for which no
     * dialog is returned.
     */
    private fun showPlayServiceErrorDialog(errorCode: Int) {
        val activity = this.activity

        if (activity == null) {
            return
        }

        val dialog: Dialog? = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorCode, RequestCode.PLAY_SERVICE)
        dialog?.show()
    }

    /**
     * The result arrives through onActivityResult with request code SIGN_IN; nothing is launched
     * when no activity is stored.
     */
    private fun loginWithView() {
        Logger.d(TAG, "try loginWithView")
        if (activity != null) {
            val intent: Intent = signInClient.signInIntent
            activity?.startActivityForResult(intent, RequestCode.SIGN_IN)
        }
    }

    override val adapterVersion: String
        get() {
            return AuthVersion.VERSION
        }

    override fun getProviderName(): String {
        return providerName
    }

    override fun getInitializeError(): GamebaseException? {
        return initError
    }

    override fun isDefaultProvider(): Boolean {
        return true
    }

    /**
     * Also drops the activity reference, so later error dialogs and sign-in launches do nothing
     * and late activity results are ignored.
     */
    private fun clearLoginCallback() {
        activity = null
        loginCallback = null
    }

    /**
     * After this, userId and profile return null.
     */
    private fun clearCredentialAndProfile() {
        credential = null
        googleProfile = null
    }

    private fun createPlayServiceError(): GamebaseException {
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            10,
            "Google Play Service is not available. User can update or repair google play service."
        )
    }

    /**
     * Common shape for the success, cancel and failure outcomes of the sign-out and revoke tasks,
     * adapted to Gamebase callbacks by LogoutCallbackAdapter and WithdrawCallbackAdapter.
     */
    internal interface ResultCallback {

        fun onSuccess()

        fun onCancel()

        fun onError(gamebaseException: GamebaseException?)
    }

    /**
     * SIGN_IN is matched in onActivityResult; PLAY_SERVICE is passed to the error dialog only.
     */
    private object RequestCode {
        const val SIGN_IN = 1000
        const val PLAY_SERVICE = 1001
    }

    companion object {

        private val TAG = AuthGoogle::class.java.simpleName

        /**
         * Fully qualified class name, used as the domain of every error this class creates.
         */
        private val DOMAIN = AuthGoogle::class.java.name

        /**
         * Registers success, cancel and failure listeners on the task; a null callback makes them
         * do nothing. Failures become error 3009 with the exception as cause, and the same task is
         * returned so more listeners can be chained.
         */
        private fun Task<Void?>.attachCallback(callback: ResultCallback?): Task<Void?> {
            this.addOnSuccessListener(OnSuccessListener<Void?> {
                if (callback != null) {
                    callback.onSuccess()
                }
            })
            this.addOnCanceledListener(OnCanceledListener {
                if (callback != null) {
                    callback.onCancel()
                }
            })
            this.addOnFailureListener(OnFailureListener { e: Exception ->
                callback?.onError(GamebaseError.newError(DOMAIN, 3009, e))
            })
            return this
        }

        /**
         * Checked in order, so a completed task that is neither successful nor cancelled reads
         * "Failed".
         */
        private fun Task<Void?>.taskStatusText(): String? {
            return if (isSuccessful) "Success" else if (isCanceled) "Cancel" else "Failed"
        }

        private fun Task<Void?>.taskLogger(): Unit {
            Logger.d(TAG, "task result(" + this.taskStatusText() + ")")
        }
    }
}
