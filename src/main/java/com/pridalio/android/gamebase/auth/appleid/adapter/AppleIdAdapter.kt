/*
 * Configures the shared web-based sign-in provider for this identity provider. It names the
 * activity class used for login, reports the adapter version and supplies two fixed sub-code maps.
 * During initialization it also fills in a missing serviceId from the launching info.
 */
package com.pridalio.android.gamebase.auth.appleid.adapter

import android.content.Context
import com.pridalio.android.gamebase.auth.WebAuthProvider
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.util.CommonUtil

internal class AppleIdAdapter : WebAuthProvider() {

    override val adapterVersion: String
        get() = AdapterVersion.VERSION

    override fun getLoginActivityClass(): Class<AppleIdWebLoginActivity> {
        return AppleIdWebLoginActivity::class.java
    }

    /**
     * Both maps carry the same value under different keys, one for each signing flow; each getter
     * builds a new map on every access.
     */
    override val socialNetworkingSystemCodeMapForSsoSign: Map<String, String>
        get() = mapOf("sub_code" to "sign_in_with_apple_js")

    override val socialNetworkingSystemCodeMapForGamebaseWebAuthSign: Map<String, String>
        get() = mapOf("socialNetworkingServiceSubCode" to "sign_in_with_apple_js")

    override fun initialize(applicationContext: Context?, authProviderConfiguration: AuthProviderConfiguration?) {
        // The base initialize runs first, so any serviceId it sets is in place before the null
        // check below.
        super.initialize(applicationContext, authProviderConfiguration)
        Logger.d(TAG, "Auth AppleId Adapter Version: $adapterVersion")

        // An existing serviceId is kept; only a null one is looked up, at a path built from
        // idpName such as launching.app.idP.<idpName>.serviceId.
        if (serviceId == null) {
            this.serviceId = CommonUtil.findStringByPath(authProviderConfiguration?.launchingInfo, "launching.app.idP.$idpName.serviceId")
        }
    }

    companion object {
        private const val TAG = "AuthAppleId"
    }
}
