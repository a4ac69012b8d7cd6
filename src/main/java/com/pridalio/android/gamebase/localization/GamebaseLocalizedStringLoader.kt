package com.pridalio.android.gamebase.localization

import android.content.Context

/**
 * Loads the raw localized-string data (JSON text) named by [target].
 */
interface GamebaseLocalizedStringLoader {
    fun loadString(context: Context, target: String, warnLog: Boolean): String?
}
