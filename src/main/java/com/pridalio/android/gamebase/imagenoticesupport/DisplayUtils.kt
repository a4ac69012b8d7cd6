/*
 * Helpers for density conversion, reading JSON arrays as longs and labelling orientation.
 */
package com.pridalio.android.gamebase.imagenoticesupport

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import org.json.JSONArray

fun dpToPx(activity: Activity, dp: Int): Float {
    val displayMetrics = activity.applicationContext.resources.displayMetrics
    // E.g. 10 dp at density 2.75 gives 27.5 px.
    return dp * displayMetrics.density
}

fun pxToDp(px: Float, context: Context): Int {
    val density = context.resources.displayMetrics.density
    // The result is truncated toward zero, so 30 px at density 2.75 (about 10.9) gives 10.
    return (px / density).toInt()
}

fun JSONArray.jsonArrayToLongList(): List<Long> {
    return try {
        val list = mutableListOf<Long>()
        for (i in 0 until this.length()) {
            list.add(getLong(i))
        }
        list
    } catch (e: Exception) {
        mutableListOf()
    }
}

fun orientationToString(orientation: Int): String{
    // Every value other than portrait, including undefined, is reported as landscape.
    return if(orientation == Configuration.ORIENTATION_PORTRAIT) "portrait" else "landscape"
}
