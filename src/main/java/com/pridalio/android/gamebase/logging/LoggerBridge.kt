/*
 * Forwards static logger calls to CynoVioToastLogger after null checks; a null required argument
 * logs a warning, and the call returns without forwarding. init sets up CynoVioSdk and then the
 * logger. log and logFormatted both end in logWithFields, which sends null fields as an empty map.
 */
package com.pridalio.android.gamebase.logging

import android.content.Context
import com.cynovio.android.CynoVioSdk
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.nhnlogger.CynoVioToastLogger
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener

/**
 * Passes the LoggerFacade calls to [CynoVioToastLogger]. Null arguments are dropped with a
 * warning; null fields are sent as no fields.
 */
internal object LoggerBridge {

    private const val TAG = "GamebaseToastLogger"

    @JvmStatic
    fun init(context: Context?, configuration: LoggerConfiguration?) {
        // Both are required; nothing is set up when either is null.
        if (context == null || configuration == null) {
            Logger.w(TAG, "initialize() : context or configuration is null")
            return
        }
        // The logger reads its collector URL from the app's meta-data through this context.
        CynoVioSdk.initialize(context)
        // An IllegalStateException from the logger's setup is logged as a warning, not thrown to
        // the caller.
        try {
            CynoVioToastLogger.initialize(context, configuration)
        } catch (e: IllegalStateException) {
            Logger.w(TAG, "initialize() : ${e.message}")
        }
    }

    @JvmStatic
    fun setCrashListener(listener: CrashListener?) {
        if (listener == null) {
            Logger.w(TAG, "setCrashListener() : listener is null")
            return
        }
        CynoVioToastLogger.setCrashListener(listener)
    }

    @JvmStatic
    fun log(level: LogLevel, message: String?) {
        logWithFields(level, message, null)
    }

    @JvmStatic
    fun logWithFields(level: LogLevel, message: String?, fields: Map<String, String>?) {
        if (message == null) {
            Logger.w(TAG, "log() : message is null")
            return
        }
        // Fields default to an empty map, so the logger always receives a non-null map.
        CynoVioToastLogger.log(level, message, fields ?: emptyMap())
    }

    @JvmStatic
    fun logFormatted(level: LogLevel, format: String?, vararg args: Any?) {
        if (format == null) {
            Logger.w(TAG, "log() : format is null")
            return
        }
        // String.format uses the default locale, and a format that does not fit the args throws
        // from here to the caller.
        logWithFields(level, String.format(format, *args), null)
    }

    @JvmStatic
    fun setLoggerListener(listener: LoggerListener?) {
        if (listener == null) {
            Logger.w(TAG, "setLoggerListener() : listener is null")
            return
        }
        CynoVioToastLogger.setLoggerListener(listener)
    }

    @JvmStatic
    fun setField(key: String?, value: Any?) {
        // Both must be non-null; the value may be any object and is passed on as is.
        if (key == null || value == null) {
            Logger.w(TAG, "setUserField() : key or value is null")
            return
        }
        CynoVioToastLogger.setUserField(key, value)
    }

    @JvmStatic
    fun recordError(message: String?, throwable: Throwable?, fields: Map<String, String>?) {
        // Message and throwable are both required, and null fields become an empty map.
        if (message == null || throwable == null) {
            Logger.w(TAG, "report() : message or throwable is null")
            return
        }
        CynoVioToastLogger.report(message, throwable, fields ?: emptyMap())
    }
}
