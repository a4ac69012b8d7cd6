/*
 * Builds the gateway "addMapping" request, which links a provider identity to an existing user and
 * carries provider and device info in its body.
 */
package com.pridalio.android.gamebase.auth.request

import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import com.pridalio.android.gamebase.util.ParameterChecker

internal class AddMappingRequest : GatewayRequest {

    /**
     * Plain mapping. Because isForcing has a default but is followed by required parameters,
     * callers must use named arguments to leave it out, and it then defaults to false.
     */
    constructor(
        userId: String,
        accessToken: String?,
        isForcing: Boolean = false,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : super("addMapping", accessToken, serverApiVersion, appId) {
        ParameterChecker.checkNotNull(userId, "userId")
        putParameter("userId", userId)
        putParameter("forcing", isForcing)
        put("idPInfo", createIdPInfo(authProviderConfiguration, authProviderCredential))
        put("member", createMemberInfo())
    }

    /**
     * Forced mapping, distinguished from the first constructor by the extra forcingMappingKey.
     * Here isForcing defaults to true and the key is sent as a parameter.
     */
    constructor(
        userId: String,
        accessToken: String?,
        isForcing: Boolean = true,
        forcingMappingKey: String,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        serverApiVersion: String,
        appId: String
    ) : super("addMapping", accessToken, serverApiVersion, appId) {
        ParameterChecker.checkNotNull(userId, "userId")
        putParameter("userId", userId)
        putParameter("forcing", isForcing)
        putParameter("forcingMappingKey", forcingMappingKey)
        put("idPInfo", createIdPInfo(authProviderConfiguration, authProviderCredential))
        put("member", createMemberInfo())
    }
}
