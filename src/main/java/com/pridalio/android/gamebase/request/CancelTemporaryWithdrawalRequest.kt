/*
 * Builds the gateway request "cancelTemporaryWithdrawal" that carries only the member's user id;
 * the access token may be null.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Ends a pending temporary withdrawal.
 */
internal class CancelTemporaryWithdrawalRequest(
    userId: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("cancelTemporaryWithdrawal", accessToken, serverApiVersion, appId) {
    init {
        // The token, API version and app id go to GatewayRequest; the user id is the only
        // parameter.
        putParameter("userId", userId)
    }
}
