/*
 * Builds the "queryTerms" request in the "tos" category on channel 5. It reads the server API
 * version, app ID and access token when the request is constructed. The init block adds the user
 * ID when one is given, plus the USIM and device country codes and the display and device
 * languages from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.ApiRequest

/**
 * Terms 를 조회하기 위해 호출하는 Api 정보를 담고 있는 클래스
 */
internal class TermsQueryRequest(userId: String?)
    : ApiRequest(CATEGORY, "queryTerms", GamebaseSystemInfo.getInstance()
    .serverApiVersion, GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(), CHANNEL) {

    init {
        // A null user ID is left out of the parameters, not sent as null.
        userId?.let { putParameter(USER_ID, it) }
        putParameter(USIM_COUNTRY_CODE, GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        putParameter(DEVICE_COUNTRY_CODE, GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        putParameter(DISPLAY_LANGUAGE, GamebaseSystemInfo.getInstance().displayLanguageCode)
        // The !! makes construction throw NullPointerException when the device language code is
        // null.
        putParameter(DEVICE_LANGUAGE, GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
    }

    companion object {
        private const val CATEGORY = "tos"
        private const val CHANNEL = 5

        // Terms
        private const val USER_ID = "userId"
        private const val USIM_COUNTRY_CODE = "usimCountryCode"
        private const val DEVICE_COUNTRY_CODE = "deviceCountryCode"
        private const val DISPLAY_LANGUAGE = "displayLanguage"
        private const val DEVICE_LANGUAGE = "deviceLanguage"
    }
}
