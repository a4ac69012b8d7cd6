@file:JvmName("MetaDataUtil")

package com.pridalio.android.gamebase.base.util

import android.content.Context
import android.content.pm.PackageManager
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

private const val DOMAIN = "com.pridalio.android.gamebase.base.util.MetaData"

/**
 * Reads the application's manifest meta-data value [key]. Returns the value (or [defaultValue] when
 * absent or of another type) and an error: INVALID_PARAMETER (3) when the key is [required] but absent,
 * code 110 when the package manager fails.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> getManifestMetaData(
    context: Context,
    key: String,
    defaultValue: T?,
    required: Boolean
): Pair<T?, GamebaseException?> {
    return try {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val bundle = info.metaData
        if (bundle == null || !bundle.containsKey(key)) {
            if (required) {
                Pair(defaultValue, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "The meta-data '$key' is not set in AndroidManifest.xml."))
            } else {
                Pair(defaultValue, null)
            }
        } else {
            val value = bundle.get(key)
            val typed = try {
                value as T?
            } catch (e: ClassCastException) {
                defaultValue
            }
            Pair(typed ?: defaultValue, null)
        }
    } catch (e: Exception) {
        Pair(defaultValue, GamebaseError.newError(DOMAIN, 110, e))
    }
}

/**
 * Reads a string meta-data value [key] (numbers and booleans are given as text); [defaultValue] when absent.
 */
@Suppress("DEPRECATION")
fun getMetaDataValue(context: Context, key: String, defaultValue: String?): Pair<String?, GamebaseException?> {
    val (value, error) = getManifestMetaData<Any>(context, key, null, false)
    return Pair(value?.toString() ?: defaultValue, error)
}
