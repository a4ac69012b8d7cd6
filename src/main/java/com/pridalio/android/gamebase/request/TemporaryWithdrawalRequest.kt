package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Starts the grace period after which the member is withdrawn.
 */
internal class TemporaryWithdrawalRequest(
    userId: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("requestTemporaryWithdrawal", accessToken, serverApiVersion, appId) {
    init {
        putParameter("userId", userId)
    }
}
