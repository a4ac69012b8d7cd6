package com.pridalio.android.gamebase.auth.request

/**
 * Uses two tokens: headerAccessToken goes to the base request and may be null, while
 * payloadAccessToken goes into the tokenInfo body.
 */
internal class TokenLoginRequest(
    providerName: String,
    headerAccessToken: String?,
    payloadAccessToken: String,
    subCode: String?,
    authExtraParams: Map<String, Any>?,
    serverApiVersion: String,
    appId: String
) : GatewayRequest(
    "tokenLogin",
    headerAccessToken,
    serverApiVersion,
    appId
) {
    init {
        put("tokenInfo", createTokenInfo(providerName, payloadAccessToken, subCode, authExtraParams))
        put("member", createMemberInfo())
    }
}
