@file:JvmName("InternalReport")

package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Reports an internal failure at [where] through the core's [GamebaseInternalReport] (only logged
 * before initialization).
 */
fun reportInternal(
    where: String,
    message: String?,
    exception: GamebaseException? = null,
    extras: Map<String, Any?>? = null
) {
    val report = CoreProvider.getInstance().getInternalReport()
    if (report == null) {
        Logger.w("GamebaseInternalReport", "$where: $message" + (exception?.let { " ($it)" } ?: ""))
        return
    }
    report.reportInternal(where, message, exception, extras)
}

/**
 * Same as [reportInternal] for an error.
 */
fun reportInternalError(where: String, message: String?, exception: GamebaseException?) {
    reportInternal(where, message, exception, null)
}
