package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Gamebase에서 발생한 예외 객체로 부터 언어 정보를 추출한다. <br></br>
 */
internal class LanguageByLaunching private constructor() : ValueObject() {
    // 현재 실행중인 기기의 언어 코드 ( ex. ko )
    private var deviceLanguage: String? = null

    // 콘솔에서 설정한 기본 언어 코드 ( ex. ko )
    private var defaultLanguage: String? = null

    fun setDeviceLanguage(deviceLanguage: String?) {
        this.deviceLanguage = deviceLanguage
    }

    fun getDeviceLanguage(): String? {
        return deviceLanguage
    }

    fun setDefaultLanguage(defaultLanguage: String?) {
        this.defaultLanguage = defaultLanguage
    }

    fun getDefaultLanguage(): String? {
        return defaultLanguage
    }

    companion object {
        /**
         * This is the key of the exception extra that holds the language JSON.
         */
        private const val ERROR_KEY = "language"

        /**
         * Gamebase 예외에서 LanguageByLaunching 객체를 추출한다.
         *
         * @param exception Gamebase 예외
         * @return 실패 시 null 반환
         */
        fun fromException(exception: GamebaseException): LanguageByLaunching? {
            // This stays null unless fromJson returns a value.
            var languageByLaunching: LanguageByLaunching? = null
            try {
                // Any exception from reading the extra or parsing it is swallowed, so callers get
                // null instead of a throw and must check for it.
                languageByLaunching = fromJson(
                    exception.getExtraString(ERROR_KEY), LanguageByLaunching::class.java
                )
            } catch (ignored: Exception) {
            }
            return languageByLaunching
        }
    }
}
