package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Expires the member's Gamebase access token (sent as the header token) on the server.
 */
internal class LogoutRequest(
    userId: String,
    accessToken: String,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("logout", accessToken, serverApiVersion, appId) {
    init {
        putParameter("userId", userId)
    }
}
