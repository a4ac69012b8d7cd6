package com.pridalio.android.gamebase.util

/**
 * String checks used by the SDK.
 */
object StringUtil {
    @JvmStatic
    fun isEmpty(value: String?): Boolean = value == null || value.isEmpty()

    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()
}
