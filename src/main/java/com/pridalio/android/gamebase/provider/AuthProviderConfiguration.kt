package com.pridalio.android.gamebase.provider

/**
 * Settings an IdP adapter is initialized and logged in with: the IdP's console settings from the
 * launching info (client id and secret, additional info, the launching info itself), the caller's
 * additional info for this login, the debug flag and, for the guest IdP, the device's IdP token.
 */
class AuthProviderConfiguration(
    val providerName: String,
    val clientId: String?,
    val clientSecret: String?,
    val consoleAdditionalInfo: Map<String, Any?>,
    val additionalInfo: Map<String, Any?>?,
    val isDebugMode: Boolean,
    val launchingInfo: Map<String, Any?>?,
    private val idPAccessToken: String?
) {
    /**
     * The access token the IdP is known by on this device (the guest UUID for "guest").
     */
    fun getIdPAccessToken(): String? = idPAccessToken

    override fun toString(): String {
        return "AuthProviderConfiguration(providerName=$providerName, clientId=$clientId, " +
                "consoleAdditionalInfo=$consoleAdditionalInfo, additionalInfo=$additionalInfo, isDebugMode=$isDebugMode)"
    }
}
