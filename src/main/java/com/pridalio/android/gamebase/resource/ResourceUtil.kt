package com.pridalio.android.gamebase.resource

import android.content.Context

/**
 * Looks up app resources by name.
 */
object ResourceUtil {
    /**
     * The id of the resource [name] of type [defType] in the app's package, or 0 when it does not exist.
     */
    @JvmStatic
    fun getResourceId(context: Context, name: String, defType: String): Int =
        context.resources.getIdentifier(name, defType, context.packageName)

    @JvmStatic
    fun isValidResourceId(id: Int): Boolean = id != 0
}
