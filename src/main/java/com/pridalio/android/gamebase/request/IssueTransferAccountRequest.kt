/*
 * Builds the gateway request "issueTransferAccount", with the member's user id as its only
 * parameter; the access token may be null.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest

/**
 * Issues a transfer account for the member.
 */
internal class IssueTransferAccountRequest(
    userId: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("issueTransferAccount", accessToken, serverApiVersion, appId) {
    init {
        // The token, API version and app id are handed to GatewayRequest rather than put as
        // parameters.
        putParameter("userId", userId)
    }
}
