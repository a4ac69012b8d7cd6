package com.pridalio.android.gamebase.localization

import com.pridalio.android.gamebase.base.log.Logger
import org.json.JSONObject

/**
 * Localized strings by language code, read from JSON text of the form
 * {"en": {"key": "value", ...}, "ko": {...}}. Malformed text gives an empty container.
 */
class GamebaseLocalizedStringContainer() {
    private val strings: MutableMap<String, Map<String, String>> = LinkedHashMap()

    constructor(localizedStringsRaw: String) : this() {
        try {
            val json = JSONObject(localizedStringsRaw)
            for (language in json.keys()) {
                val table = json.optJSONObject(language) ?: continue
                val values = LinkedHashMap<String, String>()
                for (key in table.keys()) {
                    values[key] = table.optString(key)
                }
                strings[language] = values
            }
        } catch (e: Exception) {
            Logger.w("GamebaseLocalizedStringContainer", "Invalid localized string data: ${e.message}")
        }
    }

    /**
     * The language codes the container holds.
     */
    val languageCodes: Set<String>
        get() = strings.keys

    fun hasLanguage(languageCode: String?): Boolean = languageCode != null && strings.containsKey(languageCode)

    /**
     * The string [key] in [languageCode], or null when either is missing.
     */
    fun getString(languageCode: String?, key: String): String? = strings[languageCode]?.get(key)
}
