/*
 * Builds the gateway request "withdraw", whose only parameter is the member's user id; the access
 * token may be null.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Withdraws the member at once.
 */
internal class WithdrawRequest(
    userId: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("withdraw", accessToken, serverApiVersion, appId) {
    init {
        // The token, API version and app id go to GatewayRequest.
        putParameter("userId", userId)
    }
}
