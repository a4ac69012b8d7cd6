/*
 * Wraps CynoVioLogger behind the calls Gamebase needs. One initialize reads the app key, crash
 * reporter flag and service zone from LoggerSettings and reports the outcome through a callback.
 * The other builds the same setup from a LoggerConfiguration and lets exceptions reach the caller.
 * After setup, log, report, setUserField and the two listener setters forward to CynoVioLogger.
 * Each of them first checks isInitialized; if that is false, it only logs a warning and returns,
 * so calls made before setup are dropped. ListenerAdapter turns library callbacks into Gamebase
 * types. Launching info updates are received but ignored.
 */
package com.pridalio.android.gamebase.nhnlogger

import android.content.Context
import com.cynovio.android.ServiceZone
import com.cynovio.android.logger.LogEntry
import com.cynovio.android.logger.LogLevel
import com.cynovio.android.logger.CynoVioLogger
import com.cynovio.android.logger.CynoVioLoggerConfiguration
import com.cynovio.android.logger.CynoVioLoggerListener
import com.cynovio.android.logger.api.LoggingException
import com.cynovio.android.logger.filter.LogFilter
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.listener.AbstractLaunchingInfoListener
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import com.pridalio.android.gamebase.util.ExceptionUtil
import java.util.HashMap
import java.util.Locale

/**
 * CynoVio.Logger wrapper.
 * 토스트 로거의 기능 중에서 Gamebase 에서 사용하는 부분만 wrapping 하였다.
 */
internal object CynoVioToastLogger : AbstractLaunchingInfoListener() {

    private const val TAG = "GamebaseToastLogger"
    /**
     * Error domain given to every GamebaseError this object creates, including the ones
     * ListenerAdapter passes to the listener.
     */
    private const val DOMAIN = "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger"

    /**
     * The callback runs once on each path: with the settings error, with a wrapped exception, or
     * with null after a successful setup.
     */
    fun initialize(context: Context, callback: (GamebaseException?) -> Unit) {
        val (appKey, error) = LoggerSettings.loadAppKey(context)
        // Returns before building any configuration when loading reports an error or yields no app
        // key.
        if (ExceptionUtil.isError(error) || appKey == null) {
            callback(error)
            return
        }

        val isEnabledCrashReporter = LoggerSettings.isCrashReporterEnabled(context)

        val config = CynoVioLoggerConfiguration.newBuilder()
            .setAppKey(appKey)
            .setEnabledCrashReporter(isEnabledCrashReporter)
            .setServiceZone(LoggerSettings.getServiceZone(context))
            .build()

        // The two exception types map to different codes, 3 and 6048, and each keeps the original
        // exception. Both paths return early, so the success callback is not reached.
        try {
            CynoVioLogger.initialize(config)
        } catch (e: IllegalArgumentException) { // 초기화 값이 잘못되었다면
            e.printStackTrace()
            Logger.w(TAG, e.message)
            callback(
                GamebaseError.newError(
                    DOMAIN,
                    3,
                    e
                )
            )
            return
        } catch (e: IllegalStateException) { // 이미 초기화를 했다면
            e.printStackTrace()
            Logger.w(TAG, e.message)
            callback(
                GamebaseError.newError(
                    DOMAIN,
                    6048,
                    e
                )
            )
            return
        }

        // Reached only when CynoVioLogger.initialize returned normally.
        callback(null)
    }

    /**
     * Unlike the callback overload, this one catches nothing. Exceptions from
     * CynoVioLogger.initialize reach the caller.
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        Logger.d(
            TAG,
            String.format("initialize(%s)", loggerConfiguration.toString())
        )

        val zoneType = loggerConfiguration.zoneType
        // The zone name is uppercased with Locale.ROOT, so it matches the same way under any
        // device locale. ServiceZone.REAL is passed to toServiceZone as its second argument.
        val serviceZone = ServiceZone.toServiceZone(zoneType.uppercase(Locale.ROOT), ServiceZone.REAL)

        val config = CynoVioLoggerConfiguration.newBuilder()
            .setAppKey(loggerConfiguration.appKey)
            .setEnabledCrashReporter(loggerConfiguration.enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        CynoVioLogger.initialize(config)
    }

    /**
     * Packs the level, message and user fields into a single LogEntry before handing it to the
     * library.
     */
    fun log(logLevel: LogLevel, message: String, userFields: Map<String, String>) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        val entry = LogEntry.newBuilder()
            .setLogLevel(logLevel)
            .setLogMessage(message)
            .setUserFields(userFields)
            .build()

        CynoVioLogger.log(entry)
    }

    /**
     * Passes the throwable and fields unchanged. Unlike log, it builds no LogEntry.
     */
    fun report(message: String, throwable: Throwable, userFields: Map<String, String>) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        CynoVioLogger.report(message, throwable, userFields)
    }

    fun setUserField(field: String, value: Any) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        // The value is logged through toString, but the original object is what reaches the
        // library.
        Logger.d(
            TAG,
            String.format("setUserField(%s, %s)", field, value.toString())
        )
        CynoVioLogger.setUserField(field, value)
    }

    fun setLoggerListener(listener: LoggerListener) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d(TAG, "setLoggerListener()")
        // The listener is wrapped so the library's callbacks reach it as Gamebase types.
        CynoVioLogger.setLoggerListener(ListenerAdapter(listener))
    }

    fun setCrashListener(adapter: CrashListener) {
        if (!CynoVioLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d(TAG, "setCrashListener()")
        // The lambda reads adapter.userFields on each invocation, so the library gets the fields
        // current at that time, not at registration.
        CynoVioLogger.setCrashDataAdapter { adapter.userFields }
    }

    /**
     * Empty override; launching info changes do not affect this logger.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Each callback wraps the library LogEntry in the Gamebase LogEntry type before forwarding it.
     * Filters are passed on by name only.
     */
    private class ListenerAdapter(private val listener: LoggerListener) : CynoVioLoggerListener {
        /**
         * Logger.log()를 요청할 때 오류가 발생했다면 콜백이 호출된다.
         */
        override fun onError(cynoVioLogEntry: LogEntry, exception: Exception) {
            var exception = exception

            // A LoggingException is rebuilt as a GamebaseException that keeps its code and cause
            // and uses the LoggingException class name as its domain. Extras are appended to the
            // message: message "timeout" with extras {a=1} becomes "timeout (extras:{a=1})". Null
            // or empty extras leave the message alone.
            if (exception is LoggingException) {
                var extrasString: String

                val extras = exception.result.extras ?: HashMap()
                extrasString =
                    if (extras.isEmpty()) {
                        exception.message.toString()
                    } else {
                        exception.message.toString() + " (extras:" + extras.toString() + ")"
                    }

                exception = GamebaseException(
                    LoggingException::class.java.canonicalName,
                    exception.code,
                    extrasString,
                    exception.cause
                )
            }

            // Every error, converted or not, reaches the listener wrapped under DOMAIN with code
            // 6048.
            listener.onError(
                com.pridalio.android.gamebase.toastlogger.data.LogEntry(cynoVioLogEntry),
                GamebaseError.newError(
                    DOMAIN,
                    6048,
                    exception
                )
            )
        }

        /**
         * Logger.log()를 요청할 때 필터에 걸렸다면 콜백이 호출된다.
         */
        override fun onFilter(cynoVioLogEntry: LogEntry, cynoVioLogFilter: LogFilter) {
            listener.onFilter(
                com.pridalio.android.gamebase.toastlogger.data.LogEntry(cynoVioLogEntry),
                com.pridalio.android.gamebase.toastlogger.data.LogFilter(cynoVioLogFilter.name)
            )
        }

        override fun onSave(cynoVioLogEntry: LogEntry) {
            listener.onSave(com.pridalio.android.gamebase.toastlogger.data.LogEntry(cynoVioLogEntry))
        }

        override fun onSuccess(cynoVioLogEntry: LogEntry) {
            listener.onSuccess(com.pridalio.android.gamebase.toastlogger.data.LogEntry(cynoVioLogEntry))
        }
    }
}
