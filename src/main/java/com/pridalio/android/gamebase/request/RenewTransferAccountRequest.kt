package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.GatewayRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType

/**
 * Renews the member's transfer account. The account's id and password are sent even when null
 * (AUTO mode, or a target that leaves one of them unchanged).
 */
internal class RenewTransferAccountRequest(
    userId: String,
    accessToken: String?,
    renewalModeType: RenewalModeType,
    renewalTargetType: RenewalTargetType,
    accountId: String?,
    accountPassword: String?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest("renewTransferAccount", accessToken, serverApiVersion, appId) {
    init {
        putParameter("userId", userId)
        putParameter("renewalModeType", renewalModeType.name)
        putParameter("renewalTargetType", renewalTargetType.name)
        put("account", hashMapOf<String, Any?>("id" to accountId, "password" to accountPassword))
    }
}
