/*
 * Builds the gateway "idPLogin" request, with no access token, and a body of provider credentials
 * plus device member info.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential

internal class IdPLoginRequest(
    providerConfiguration: AuthProviderConfiguration,
    providerCredential: AuthProviderCredential,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("idPLogin", null, serverApiVersion, appId) {
    init {
        put("idPInfo", createIdPInfo(providerConfiguration, providerCredential))
        put("member", createMemberInfo())
    }
}
