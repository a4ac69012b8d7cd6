/*
 * Looks up the SDK's localized strings, loading them once on first use. Each lookup tries the
 * display language, then English, then returns the key.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.localization.GamebaseLocalizedStringContainer

/**
 * The SDK's own screen strings (res/raw/gamebase_localizedstring.json) in the display language.
 * A missing string falls back to English, then to the key itself.
 */
class GamebaseLanguage internal constructor(
    private val context: Context?,
    private val displayLanguage: DisplayLanguage
) {
    @Volatile
    private var container: GamebaseLocalizedStringContainer? = null

    private fun container(): GamebaseLocalizedStringContainer {
        container?.let { return it }
        // A second check inside the lock, so two threads racing on first use load the resource
        // only once.
        synchronized(this) {
            container?.let { return it }
            val loaded = if (context == null) {
                // Without a context the container is empty, so every lookup returns the key.
                GamebaseLocalizedStringContainer()
            } else {
                RawLocalizedStringsLoader().loadWithResultBlocking(context, RESOURCE_NAME).getContainer()
            }
            container = loaded
            return loaded
        }
    }

    /**
     * When the display language is "ko" and lacks the key but "en" has it, the English text is
     * returned.
     */
    fun getLocalizedStringValue(key: String): String {
        val strings = container()
        return strings.getString(displayLanguage.displayLanguageCode, key)
            ?: strings.getString(DEFAULT_LANGUAGE, key)
            ?: key
    }

    companion object {
        const val RESOURCE_NAME = "gamebase_localizedstring"
        const val DEFAULT_LANGUAGE = "en"
    }
}
