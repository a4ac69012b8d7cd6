/*
 * Reads and writes the display language code held by the CoreProvider singleton, refusing both
 * operations with a warning log until the provider reports it is initialized.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.log.Logger

class LanguageStatic {
    companion object {
        private const val TAG = "GamebaseCoreLanguageStaticWrapper"

        @JvmStatic
        fun getLanguage(): String? {
            if (!CoreProvider.getInstance().isInitialized()) {
                Logger.w(
                    TAG,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                // Returns null rather than throwing, so callers must treat a null result as the
                // uninitialized case.
                return null
            }
            return CoreProvider.getInstance().getDisplayLanguage().displayLanguageCode
        }

        @JvmStatic
        fun setLanguage(displayLanguageCode: String?) {
            if (!CoreProvider.getInstance().isInitialized()) {
                Logger.w(
                    TAG,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                return
            }
            // The let block ends in an assignment and so yields Unit, never null, so the elvis
            // branch runs only when the argument is null, and the stored code then stays as it
            // was.
            displayLanguageCode?.let {
                CoreProvider.getInstance().getDisplayLanguage().displayLanguageCode =
                    it
            } ?: Logger.w(
                TAG,
                "setDisplayLanguageCode() : displayLanguageCode should not be null."
            )
        }
    }
}
