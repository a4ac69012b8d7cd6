/*
 * Reads a raw resource as UTF-8 text. It returns null, with an optional warning, when the resource
 * is missing or cannot be read.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Loads localized-string data from the app's raw resource named by the target (e.g.
 * "gamebase_localizedstring" = res/raw/gamebase_localizedstring.json).
 */
internal class RawLocalizedStringsLoader : LocalizedStringsLoader() {
    override fun loadString(context: Context, target: String, warnLog: Boolean): String? {
        // getIdentifier returns 0 when no raw resource in the app's package has that name.
        val id = context.resources.getIdentifier(target, "raw", context.packageName)
        if (id == 0) {
            if (warnLog) Logger.w(TAG, "The raw resource '$target' does not exist.")
            return null
        }
        return try {
            // use closes the reader even when reading throws, and any exception becomes a null
            // result.
            context.resources.openRawResource(id).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            if (warnLog) Logger.w(TAG, "Cannot read the raw resource '$target': ${e.message}")
            null
        }
    }

    companion object {
        private const val TAG = "RawLocalizedStringsLoader"
    }
}
