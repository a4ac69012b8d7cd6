/*
 * Wraps a Facebook profile JSON object by copying its fields into the inherited profile entries;
 * each getter casts its entry to String, so a missing or non-String entry throws.
 */
package com.pridalio.android.gamebase.auth.facebook.common

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import org.json.JSONObject

internal class FacebookProfile(jsonObject: JSONObject) : AuthProviderProfile() {

    override fun getUserId(): String {
        return this["id"] as String
    }

    val email: String
        get() = this["email"] as String

    val name: String
        get() = this["name"] as String

    init {
        this.putAll(JsonUtil.toMap(jsonObject))
    }
}
