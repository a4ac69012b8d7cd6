package com.pridalio.android.gamebase

import kotlin.jvm.JvmStatic

/**
 * Static wrapper for the Gamebase debug mode setting.
 */
class DebugModeWrapper {
    companion object {
        /**
         * Checks whether debug mode is enabled.
         *
         * @see [DebugModeWrapper]
         */
        @JvmStatic
        fun isDebugMode(): Boolean {
            // Reads the setting held by the core's debugConfig.
            return CoreProvider.getInstance().debugConfig.isDebugMode()
        }

        /**
         * Set the debug mode as true or false.
         *
         * @param enableDebugMode True for enable debug mode
         */
        @JvmStatic
        fun setDebugMode(enableDebugMode: Boolean) {
            // Writes to the same debugConfig that isDebugMode reads.
            CoreProvider.getInstance().debugConfig.setDebugMode(enableDebugMode)
        }

        /**
         * Has no effect of its own; calling it only loads this class.
         */
        @JvmStatic
        public fun initialize() {}
    }
}
