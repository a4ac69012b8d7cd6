/*
 * Checks whether a contact-page request may proceed and builds the URL query parameters for it,
 * both keyed off a contact URL type parsed from a string. parseContactUrlType turns the raw string
 * into a ContactUrlType, and validation and parameter building each switch on that result. Only
 * the GAMEBASE type produces parameters, and each value passes through encodeUrlParam so that
 * values that already look encoded are left as they are.
 */
package com.pridalio.android.gamebase.imagenotice

import androidx.annotation.VisibleForTesting
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.contact.ContactUrlType
import com.pridalio.android.gamebase.reportInternal
import java.net.URLDecoder
import java.net.URLEncoder

internal const val utf8Name: String = "utf-8"

/**
 * Null or empty input maps to NONE. Any other string that is not an exact, case-sensitive enum
 * name maps to NOT_DEFINED; for example "gamebase" in lower case gives NOT_DEFINED.
 */
private fun parseContactUrlType(type: String?): ContactUrlType {
    if (type.isNullOrEmpty()) {
        return ContactUrlType.NONE
    }

    return try {
        ContactUrlType.valueOf(type)
    } catch (e: IllegalArgumentException) {
        ContactUrlType.NOT_DEFINED
    }
}

// Encodes the value only when it is not already URL-encoded.
@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
internal fun encodeUrlParam(param: String): String {
    // A value is treated as already encoded when decoding changes it. For example, "a b" decodes
    // to itself, so it is encoded to "a+b". "a%20b" decodes to "a b", which differs, so it is
    // returned unchanged.
    return if (param == URLDecoder.decode(param, utf8Name)) {
        URLEncoder.encode(param, utf8Name)
    } else {
        param
    }
}

internal fun isRequestValid(csType: String?, userId: String?, accessToken: String?): Boolean {
    return validateContactRequest(csType, userId, accessToken)
}

private fun validateContactRequest(csType: String?, userId: String?, accessToken: String?): Boolean {
    // Both the user id and the access token must be non-empty; a blank value in either one fails
    // GAMEBASE and TOAST requests.
    val hasIdentity = !userId.isNullOrEmpty() && !accessToken.isNullOrEmpty()
    return when (parseContactUrlType(csType)) {
        ContactUrlType.GAMEBASE,
        ContactUrlType.TOAST -> hasIdentity
        // CUSTOM is rejected here without logging, unlike the unknown types below.
        ContactUrlType.CUSTOM -> false
        else -> {
            // Reached for NONE and NOT_DEFINED, so null, empty and misspelled types are both
            // logged and reported before returning false.
            val message = "Invalid csType : \"$csType\""
            Logger.w("GamebaseContact", message)
            reportInternal(
                "GamebaseContact.requestContactURL",
                message
            )
            false
        }
    }
}

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
internal fun buildContactParams(
    csType: String?,
    gamebaseSystemInfo: GamebaseSystemInfo,
    configuration: ContactConfiguration? = null
): HashMap<String, String> {
    val params = HashMap<String, String>()
    // Any type other than GAMEBASE, CUSTOM and TOAST included, returns an empty map.
    when (parseContactUrlType(csType)) {
        ContactUrlType.GAMEBASE -> {
            // storeCode is left out entirely when it is null, rather than sent empty.
            gamebaseSystemInfo.storeCode
                ?.let { params["storeCode"] = encodeUrlParam(it) }
            params["clientVersion"] =
                encodeUrlParam(gamebaseSystemInfo.appVersion.toString())
            params["sdkVersion"] = encodeUrlParam(gamebaseSystemInfo.sdkVersion)
            params["deviceModel"] =
                encodeUrlParam(gamebaseSystemInfo.deviceModel)
            params["osVersion"] =
                encodeUrlParam(gamebaseSystemInfo.osVersion)
            params["deviceCountryCode"] =
                encodeUrlParam(gamebaseSystemInfo.countryCodeOfDevice)
            params["usimCountryCode"] =
                encodeUrlParam(gamebaseSystemInfo.countryCodeOfUSIM)
            // osCode is read from the GamebaseSystemInfo singleton, not from the
            // gamebaseSystemInfo argument the other fields use.
            params["osCode"] =
                encodeUrlParam(GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)

            // extraData is added only when a configuration is given and its extraData is
            // non-empty; it is serialized to JSON first, then encoded as one value.
            configuration
                ?.takeIf { !it.extraData.isNullOrEmpty() }
                ?.let {
                    params["extraData"] =
                        encodeUrlParam(JsonUtil.toJson(it.extraData))
                }
        }
        else -> Unit
    }
    return params
}

@VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
internal fun clearForTesting() = Unit
