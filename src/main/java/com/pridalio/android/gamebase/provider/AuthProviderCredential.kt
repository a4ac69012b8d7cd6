package com.pridalio.android.gamebase.provider

/**
 * What an IdP login yields and the gateway is sent: tokens, authorization code, sub code and extra
 * parameters. It is built by an adapter after its login, or from the caller's credential map.
 */
class AuthProviderCredential() {
    var providerName: String? = null
    var accessToken: String? = null
    var accessTokenSecret: String? = null
    var authorizationCode: String? = null
    var codeVerifier: String? = null
    var subCode: String? = null
    var session: String? = null
    var extraParams: Map<String, Any?>? = null

    /** Gamebase access token of the account to log in to (token login instead of IdP login). */
    var gamebaseAccessToken: String? = null

    /**
     * Credential from an authorization code (e.g. Google's server auth code).
     */
    constructor(providerName: String, authorizationCode: String?) : this() {
        this.providerName = providerName
        this.authorizationCode = authorizationCode
    }

    /**
     * Credential from an IdP access token and, for OAuth 1 IdPs, its secret.
     */
    constructor(providerName: String, accessToken: String?, accessTokenSecret: String?) : this() {
        this.providerName = providerName
        this.accessToken = accessToken
        this.accessTokenSecret = accessTokenSecret
    }

    /**
     * Credential from the caller's map; see the KEY_ constants for the keys read. A null map gives
     * an empty credential.
     */
    @Suppress("UNCHECKED_CAST")
    constructor(credentialInfo: Map<String, Any?>?) : this() {
        if (credentialInfo == null) {
            return
        }
        providerName = credentialInfo[KEY_PROVIDER_NAME] as String?
        accessToken = credentialInfo[KEY_ACCESS_TOKEN] as String?
        accessTokenSecret = credentialInfo[KEY_ACCESS_TOKEN_SECRET] as String?
        authorizationCode = credentialInfo[KEY_AUTHORIZATION_CODE] as String?
        codeVerifier = credentialInfo[KEY_CODE_VERIFIER] as String?
        subCode = credentialInfo[KEY_SUB_CODE] as String?
        session = credentialInfo[KEY_SESSION] as String?
        extraParams = credentialInfo[KEY_EXTRA_PARAMS] as Map<String, Any?>?
        gamebaseAccessToken = credentialInfo[KEY_GAMEBASE_ACCESS_TOKEN] as String?
    }

    companion object {
        const val KEY_PROVIDER_NAME = "provider_name"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_ACCESS_TOKEN_SECRET = "access_token_secret"
        const val KEY_AUTHORIZATION_CODE = "authorization_code"
        const val KEY_CODE_VERIFIER = "code_verifier"
        const val KEY_SUB_CODE = "sub_code"
        const val KEY_SESSION = "session"
        const val KEY_EXTRA_PARAMS = "extra_params"
        const val KEY_GAMEBASE_ACCESS_TOKEN = "gamebase_access_token"
    }
}
