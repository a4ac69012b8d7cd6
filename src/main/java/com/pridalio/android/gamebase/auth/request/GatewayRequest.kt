/*
 * Supplies the shared base for auth requests sent to the "gateway" API, plus helpers that build
 * their body sections. Subclasses pass an API id to the constructor and then, in their own init or
 * constructor, put maps built by createIdPInfo, createTokenInfo and createMemberInfo. The helpers
 * return fresh HashMaps, so each request gets its own copies. Optional credential fields are added
 * only when non-empty, so the server sees those keys missing rather than blank.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.ApiRequest
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import com.pridalio.android.gamebase.util.StringUtil
import com.pridalio.android.gamebase.util.ParameterChecker

/**
 * The subclasses shown pass null as accessToken, except AddMappingRequest and TokenLoginRequest,
 * which forward a caller-supplied token.
 */
internal open class GatewayRequest(
    apiId: String,
    accessToken: String?,
    serverApiVersion: String,
    appId: String
) : ApiRequest(
    "gateway",
    apiId,
    serverApiVersion,
    appId,
    accessToken,
    10
) {
    companion object {
        /**
         * Builds the idPInfo section from a provider configuration and credential. For example,
         * with accessToken "abc", an empty clientSecret and no extraParams, the result holds only
         * idPCode, clientId and accessToken.
         */
        @JvmStatic
        fun createIdPInfo(
            providerConfiguration: AuthProviderConfiguration,
            providerCredential: AuthProviderCredential
        ): Map<String, Any?> {
            // request parameter 생성에 필요한 값 준비
            val idPCode = providerConfiguration.providerName
            val clientId = providerConfiguration.clientId
            val clientSecret = providerConfiguration.clientSecret
            val accessToken = providerCredential.accessToken
            val accessTokenSecret = providerCredential.accessTokenSecret
            val authorizationCode = providerCredential.authorizationCode
            val codeVerifier = providerCredential.codeVerifier
            val subCode = providerCredential.subCode
            val session = providerCredential.session
            val extraParams = providerCredential.extraParams

            // Only the provider name and client id are checked, so any credential field may be
            // missing.
            ParameterChecker.checkNotNull(idPCode, "providerName")
            ParameterChecker.checkNotNull(clientId, "clientId")

            // 파라미터 작성
            val idPInfo: MutableMap<String, Any?> = HashMap()

            idPInfo["idPCode"] = idPCode
            idPInfo["clientId"] = clientId
            // Each optional field below is added only when StringUtil.isEmpty reports it
            // non-empty, and it keeps the same key name it has on the credential.
            if (!StringUtil.isEmpty(clientSecret)) {
                idPInfo["clientSecret"] = clientSecret
            }
            if (!StringUtil.isEmpty(accessToken)) {
                idPInfo["accessToken"] = accessToken
            }
            if (!StringUtil.isEmpty(accessTokenSecret)) {
                idPInfo["accessTokenSecret"] = accessTokenSecret
            }
            if (!StringUtil.isEmpty(authorizationCode)) {
                idPInfo["authorizationCode"] = authorizationCode
            }
            if (!StringUtil.isEmpty(subCode)) {
                idPInfo["subCode"] = subCode
            }
            if (!StringUtil.isEmpty(session)) {
                idPInfo["session"] = session
            }
            if (!StringUtil.isEmpty(codeVerifier)) {
                idPInfo["codeVerifier"] = codeVerifier
            }
            if (extraParams != null) {
                // This stores the whole map under the single key "extraParams", nesting it rather
                // than merging its entries into idPInfo.
                idPInfo.putAll(hashMapOf("extraParams" to extraParams))
            }

            return idPInfo
        }

        fun createTokenInfo(
            providerName: String,
            accessToken: String,
            subCode: String?,
            authExtraParams: Map<String, Any>?
        ): Map<String, Any?> {
            ParameterChecker.checkNotNull(providerName, "providerName")
            ParameterChecker.checkNotNull(accessToken, "accessToken")

            // 파라미터 작성
            val tokenInfo: MutableMap<String, Any?> = HashMap()

            tokenInfo["idPCode"] = providerName
            tokenInfo["accessToken"] = accessToken
            // As in createIdPInfo, subCode is left out when empty, and extra params are nested
            // under "extraParams".
            if (!StringUtil.isEmpty(subCode)) {
                tokenInfo["subCode"] = subCode
            }
            if (authExtraParams != null) {
                tokenInfo.putAll(hashMapOf("extraParams" to authExtraParams))
            }

            return tokenInfo
        }

        /**
         * Reads device and app details from the GamebaseSystemInfo singleton when it is called, so
         * the member section reflects the state at the moment the request is built. The map keys
         * are the field names sent in the body.
         */
        @JvmStatic
        fun createMemberInfo(): Map<String, Any?> {
            val params: MutableMap<String, Any?> = HashMap()
            params["clientVersion"] = GamebaseSystemInfo.getInstance().appVersion
            params["deviceCountryCode"] = GamebaseSystemInfo.getInstance().countryCodeOfDevice
            params["deviceKey"] = GamebaseSystemInfo.getInstance().deviceKey
            params["deviceModel"] = GamebaseSystemInfo.getInstance().deviceModel
            params["osCode"] = GamebaseSystemInfo.getInstance().osCodeForGamebaseServer
            params["osVersion"] = GamebaseSystemInfo.getInstance().osVersion
            params["deviceLanguage"] = GamebaseSystemInfo.getInstance().deviceLanguageCode
            params["displayLanguage"] = GamebaseSystemInfo.getInstance().displayLanguageCode
            params["network"] = GamebaseSystemInfo.getInstance().networkName
            params["sdkVersion"] = GamebaseSystemInfo.getInstance().sdkVersion
            params["storeCode"] = GamebaseSystemInfo.getInstance().storeCode
            params["telecom"] = GamebaseSystemInfo.getInstance().networkOperatorName
            params["usimCountryCode"] = GamebaseSystemInfo.getInstance().countryCodeOfUSIM
            params["uuid"] = GamebaseSystemInfo.getInstance().guestUUID
            return params
        }
    }
}
