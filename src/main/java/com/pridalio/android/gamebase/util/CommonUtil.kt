package com.pridalio.android.gamebase.util

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.error.ParameterErrors
import org.json.JSONObject

/**
 * Small helpers shared by the modules.
 */
object CommonUtil {
    @JvmStatic
    fun newNullParameterError(parameterName: String): GamebaseException =
        ParameterErrors.nullParameterError(parameterName)

    /**
     * Follows a dotted path ("a.b.c") through a JSON-like value (a Map, a JSON text, a JSONObject, or
     * an object whose JSON form has the path) and returns the string found there, or null.
     */
    @JvmStatic
    fun findStringByPath(source: Any?, path: String): String? {
        var current: Any? = when (source) {
            null -> return null
            is Map<*, *> -> source
            is JSONObject -> JsonUtil.toMap(source)
            is String -> JsonUtil.toMap(source)
            else -> JsonUtil.toMap(JsonUtil.toJson(source))
        }
        for (key in path.split(".")) {
            current = (current as? Map<*, *>)?.get(key) ?: return null
        }
        return current?.toString()
    }
}
