package com.pridalio.android.gamebase.nhnlogger

import android.content.Context
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.ServiceZone
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import java.util.Locale

/**
 * Logger settings read from the application's manifest meta-data.
 */
internal object LoggerSettings {

    private const val DOMAIN = "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger"

    /** The logger app key. */
    const val KEY_APP_KEY = "com.pridalio.gamebase.logger.appkey"
    /** "true" / "false": whether uncaught crashes are reported (default true). */
    const val KEY_ENABLE_CRASH_REPORTER = "com.pridalio.gamebase.logger.enable_crash_reporter"
    /** "ALPHA", "BETA" or "REAL" (default REAL). */
    const val KEY_ZONE_TYPE = "com.pridalio.gamebase.logger.zone_type"

    /**
     * Returns the app key, or a null key with an error (code 3) when it is not set.
     */
    fun loadAppKey(context: Context): Pair<String?, GamebaseException?> {
        val appKey = CynoVioSdk.getMetaData(context, KEY_APP_KEY)
        if (appKey.isNullOrEmpty()) {
            return Pair(
                null,
                GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "The meta-data '$KEY_APP_KEY' is not set.")
            )
        }
        return Pair(appKey, null)
    }

    fun isCrashReporterEnabled(context: Context): Boolean =
        CynoVioSdk.getMetaData(context, KEY_ENABLE_CRASH_REPORTER)?.toBoolean() ?: true

    fun getServiceZone(context: Context): ServiceZone =
        ServiceZone.toServiceZone(
            CynoVioSdk.getMetaData(context, KEY_ZONE_TYPE)?.uppercase(Locale.ROOT),
            ServiceZone.REAL
        )
}
