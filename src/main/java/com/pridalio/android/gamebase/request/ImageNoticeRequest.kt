/*
 * Builds the launching server's "getImageNotices" request on channel 5. All of its values are read
 * when the object is constructed: the header values come from the GamebaseSystemInfo singleton and
 * the current Gamebase session, and the body parameters describe this user, store, OS, country and
 * language.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.ApiRequest

/**
 * Asks the launching server for the image notices to show on this device.
 */
internal class ImageNoticeRequest : ApiRequest(
    CATEGORY, API, GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId, Gamebase.getAccessToken(), CHANNEL
) {
    init {
        // The user id is added only when someone is logged in; otherwise the parameter is left out
        // rather than sent as null.
        Gamebase.getUserID()?.let { putParameter(USER_ID, it) }
        // These six values are read from the singleton each time a request is built, so the
        // request holds the settings as they were at construction.
        putParameter(STORE_CODE, GamebaseSystemInfo.getInstance().storeCode)
        putParameter(OS_CODE, GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        putParameter(USIM_COUNTRY_CODE, GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
        putParameter(DEVICE_COUNTRY_CODE, GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        putParameter(DISPLAY_LANGUAGE, GamebaseSystemInfo.getInstance().displayLanguageCode)
        putParameter(DEVICE_LANGUAGE, GamebaseSystemInfo.getInstance().deviceLanguageCode)
    }

    /**
     * Parameter names are the keys the server reads; the channel number is passed to ApiRequest
     * unchanged.
     */
    companion object {
        private const val CATEGORY = "launching"
        private const val API = "getImageNotices"
        private const val CHANNEL = 5

        private const val USER_ID = "userId"
        private const val STORE_CODE = "storeCode"
        private const val OS_CODE = "osCode"
        private const val USIM_COUNTRY_CODE = "usimCountryCode"
        private const val DEVICE_COUNTRY_CODE = "deviceCountryCode"
        private const val DISPLAY_LANGUAGE = "displayLanguage"
        private const val DEVICE_LANGUAGE = "deviceLanguage"
    }
}
