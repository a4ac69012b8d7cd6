package com.pridalio.android.gamebase.language

import java.util.Locale

/**
 * The language the SDK's screens use; it starts as the device language.
 */
class DisplayLanguage(initialLanguageCode: String? = null) {
    @Volatile
    var displayLanguageCode: String? = initialLanguageCode ?: Locale.getDefault().language
}
