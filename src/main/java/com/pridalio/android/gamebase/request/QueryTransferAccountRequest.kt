/*
 * Builds the gateway request "getTransferAccount", which sends only the member's user id; the
 * access token may be null.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Asks for the member's current transfer account.
 */
internal class QueryTransferAccountRequest(
    userId: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("getTransferAccount", accessToken, serverApiVersion, appId) {
    init {
        // The token, API version and app id travel through GatewayRequest, not as parameters.
        putParameter("userId", userId)
    }
}
