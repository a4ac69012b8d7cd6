package com.pridalio.android.gamebase.util

/**
 * Argument checks that throw [IllegalArgumentException] naming the parameter.
 */
object ParameterChecker {
    @JvmStatic
    fun checkNotNull(value: Any?, name: String) {
        if (value == null) {
            throw IllegalArgumentException("'$name' must not be null.")
        }
    }

    /**
     * Checks that a string is neither null nor empty.
     */
    @JvmStatic
    fun validate(value: String?, name: String) {
        if (value == null) {
            throw IllegalArgumentException("'$name' must not be null.")
        }
        if (value.isEmpty()) {
            throw IllegalArgumentException("'$name' must not be empty.")
        }
    }
}
