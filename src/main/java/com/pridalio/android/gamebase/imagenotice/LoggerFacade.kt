/*
 * Static entry points that forward each call unchanged to LoggerBridge. @JvmStatic lets Java
 * callers use LoggerFacade.log(...) without going through the companion. The three log overloads
 * map to LoggerBridge's plain, field-carrying and formatted variants.
 */
package com.pridalio.android.gamebase.imagenotice

import android.content.Context
import com.cynovio.android.logger.LogLevel
import com.pridalio.android.gamebase.logging.LoggerBridge
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener

internal class LoggerFacade {
    companion object {
        @JvmStatic
        fun init(context: Context?, configuration: LoggerConfiguration?) {
            LoggerBridge.init(context, configuration)
        }

        @JvmStatic
        fun setCrashListener(listener: CrashListener?) {
            LoggerBridge.setCrashListener(listener)
        }

        @JvmStatic
        fun log(level: LogLevel, message: String?) {
            LoggerBridge.log(level, message)
        }

        @JvmStatic
        fun log(level: LogLevel, message: String?, fields: Map<String, String>?) {
            LoggerBridge.logWithFields(level, message, fields)
        }

        @JvmStatic
        fun log(level: LogLevel, format: String?, vararg args: Any?) {
            // The spread operator passes the varargs on as separate arguments rather than as one
            // array element.
            LoggerBridge.logFormatted(level, format, *args)
        }

        @JvmStatic
        fun setLoggerListener(listener: LoggerListener?) {
            LoggerBridge.setLoggerListener(listener)
        }

        @JvmStatic
        fun setField(key: String?, value: Any?) {
            LoggerBridge.setField(key, value)
        }

        @JvmStatic
        fun report(message: String?, throwable: Throwable?, fields: Map<String, String>?) {
            // Errors go to recordError together with the throwable and any extra fields.
            LoggerBridge.recordError(message, throwable, fields)
        }
    }
}
