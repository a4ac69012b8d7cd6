/*
 * Builds the gateway "transferAccountWithIdPLogin" request, sending no access token. Its body
 * carries the provider credentials, device info and an account map.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential

internal class TransferAccountWithIdPLoginRequest(
    accountId: String?,
    accountPassword: String?,
    providerConfiguration: AuthProviderConfiguration,
    providerCredential: AuthProviderCredential,
    serverApiVersion: String,
    appId: String
) :
    GatewayRequest("transferAccountWithIdPLogin", null, serverApiVersion, appId) {
    init {
        put("idPInfo", createIdPInfo(providerConfiguration, providerCredential))
        put("member", createMemberInfo())
        // An anonymous HashMap subclass whose init puts both entries. Because id and password are
        // stored even when null, the account map always has both keys.
        put("account", object : HashMap<String, Any?>() {
            init {
                put("id", accountId)
                put("password", accountPassword)
            }
        })
    }
}
