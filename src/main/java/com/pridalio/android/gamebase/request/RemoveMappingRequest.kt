/*
 * Builds the gateway request "removeMapping", which sends the member's user id and the IdP code to
 * unlink; the access token may be null.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Removes the member's mapping to the given IdP.
 */
internal class RemoveMappingRequest(
    userId: String,
    accessToken: String?,
    idPCode: String,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("removeMapping", accessToken, serverApiVersion, appId) {
    init {
        putParameter("userId", userId)
        // Both values are put as given, and the code is not checked here.
        putParameter("idPCode", idPCode)
    }
}
