/*
 * Exposes push operations as static functions on a companion object. Each server-facing call first
 * runs `checkReady`, which stops with an error unless Gamebase is initialized and the launching
 * info holds a push app key. It then calls CynoVioPush with that key, and `toError` turns a failed
 * PushResult into a Gamebase error. `registerPush` also needs a logged-in user id and a passing
 * PushFcm check; on success it stores the notification options as JSON, which
 * `getNotificationOptions` reads back. `queryNotificationAllowed` is local and needs neither
 * initialization nor an app key.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.PushAgreement
import com.cynovio.android.push.PushResult
import com.cynovio.android.push.notification.CynoVioNotification
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.push.fcm.PushFcm
import com.pridalio.android.gamebase.push.toastpush.mapper.PushMessageMapper
import kotlin.jvm.JvmStatic

/**
 * Gamebase.Push: registers the logged-in user's push settings on the push server (through
 * CynoVioPush, with the push app key from the launching info) and keeps the notification options.
 */
class PushWrapper {
    companion object {
        private const val TAG = "GamebasePush"
        private const val DOMAIN = "com.pridalio.android.gamebase.push.GamebasePush"
        /**
         * Preference key shared by `registerPush`, which writes the options JSON, and
         * `getNotificationOptions`, which reads it.
         */
        private const val NOTIFICATION_OPTIONS_KEY = "gamebase.push.notification.options"

        /**
         * Error codes passed to GamebaseError with DOMAIN: `checkReady` uses the first and last,
         * `registerPush` the second, and `toError` the external-library one.
         */
        private const val NOT_INITIALIZED = 1
        private const val NOT_LOGGED_IN = 2
        private const val PUSH_EXTERNAL_LIBRARY_ERROR = 5101
        private const val PUSH_UNKNOWN_ERROR = 5999

        /**
         * The options set with the last successful registerPush, or the defaults.
         */
        @JvmStatic
        fun getNotificationOptions(context: Context): GamebaseNotificationOptions {
            val json = PreferencesUtil.getString(NOTIFICATION_OPTIONS_KEY, null)
            // A missing or empty stored value gives a default-constructed options object, so
            // callers get an object even before any `registerPush` with options.
            return if (json.isNullOrEmpty()) GamebaseNotificationOptions() else GamebaseNotificationOptions.from(json)
        }

        /**
         * Whether the user allows this app's notifications (a local check).
         */
        @JvmStatic
        fun queryNotificationAllowed(context: Context, callback: GamebaseDataCallback<Boolean>) {
            // When the service is missing the callback gets false; the callback runs synchronously
            // and always with a null error.
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            callback.onCallback(manager?.areNotificationsEnabled() ?: false, null)
        }

        /**
         * The push settings registered for this device.
         */
        @JvmStatic
        fun queryPush(activity: Activity, callback: GamebaseDataCallback<PushConfiguration>) {
            // The elvis return ends the function once `checkReady` has reported its error through
            // the lambda, so the callback is not also reached through the query below.
            val appKey = checkReady(activity) { callback.onCallback(null, it) } ?: return
            CynoVioPush.queryTokenInfo(activity, appKey) { result, tokenInfo ->
                if (!result.isSuccess || tokenInfo == null) {
                    callback.onCallback(null, toError("queryPush", result))
                    return@queryTokenInfo
                }
                val agreement = tokenInfo.agreement
                // Builds the configuration from the three agreement flags and the token's
                // language; the other token fields are not used here.
                callback.onCallback(
                    PushConfiguration(
                        agreement.isNotificationAgreement,
                        agreement.isAdAgreement,
                        agreement.isNightAdAgreement,
                        tokenInfo.language
                    ),
                    null
                )
            }
        }

        /**
         * This device's token and its registration.
         */
        @JvmStatic
        fun queryTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo>) {
            val appKey = checkReady(activity) { callback.onCallback(null, it) } ?: return
            CynoVioPush.queryTokenInfo(activity, appKey) { result, tokenInfo ->
                if (!result.isSuccess || tokenInfo == null) {
                    callback.onCallback(null, toError("queryTokenInfo", result))
                    return@queryTokenInfo
                }
                // Maps the token info field by field, with the three agreement flags nested in
                // their own Agreement object.
                val info = GamebasePushTokenInfo().apply {
                    pushType = tokenInfo.pushType
                    token = tokenInfo.token
                    userId = tokenInfo.userId
                    deviceCountryCode = tokenInfo.country
                    timezone = tokenInfo.timezone
                    registeredDateTime = tokenInfo.registeredDateTime
                    languageCode = tokenInfo.language
                    agreement = GamebasePushTokenInfo.Agreement().apply {
                        pushEnabled = tokenInfo.agreement.isNotificationAgreement
                        adAgreement = tokenInfo.agreement.isAdAgreement
                        adAgreementNight = tokenInfo.agreement.isNightAdAgreement
                    }
                }
                callback.onCallback(info, null)
            }
        }

        @JvmStatic
        fun registerPush(activity: Activity, configuration: PushConfiguration, callback: GamebaseCallback) {
            // Without notification options, a successful registration leaves the stored options
            // and the notification defaults unchanged.
            registerPush(activity, configuration, null, callback)
        }

        /**
         * Registers this device's token for the logged-in user with [configuration]'s agreement;
         * on success the [notificationOptions] (if given) are kept and applied.
         */
        @JvmStatic
        fun registerPush(
            activity: Activity,
            configuration: PushConfiguration,
            notificationOptions: GamebaseNotificationOptions?,
            callback: GamebaseCallback
        ) {
            val appKey = checkReady(activity) { callback.onCallback(it) } ?: return
            val userId = Gamebase.getUserID()
            // Checked after `checkReady`, so an uninitialized SDK reports NOT_INITIALIZED even
            // when no user is logged in.
            if (userId.isNullOrEmpty()) {
                callback.onCallback(GamebaseError.newError(DOMAIN, NOT_LOGGED_IN))
                return
            }
            // The FCM check runs before any push server call; its error goes to the callback
            // unchanged.
            val validateError = PushFcm.validate(activity)
            if (validateError != null) {
                callback.onCallback(validateError)
                return
            }
            // Taken before the asynchronous call so the completion handler uses the application
            // context rather than the activity.
            val context = activity.applicationContext
            val agreement = PushAgreement(configuration.pushEnabled, configuration.adAgreement, configuration.adAgreementNight)
            CynoVioPush.registerToken(activity, appKey, userId, agreement, configuration.displayLanguageCode) { result, _ ->
                if (!result.isSuccess) {
                    callback.onCallback(toError("registerPush", result))
                    return@registerToken
                }
                // Options are stored and applied only after the server accepted the token, so a
                // failed registration keeps the previous options.
                if (notificationOptions != null) {
                    PreferencesUtil.putString(NOTIFICATION_OPTIONS_KEY, notificationOptions.toJsonString())
                    CynoVioNotification.setDefaultOptions(context, PushMessageMapper.toNotificationOptions(notificationOptions, context))
                }
                callback.onCallback(null)
            }
        }

        /**
         * Returns the push app key, or null after passing the error (not initialized / no push
         * app key) to [onError].
         */
        private fun checkReady(activity: Activity, onError: (GamebaseException) -> Unit): String? {
            val coreProvider = CoreProvider.getInstance()
            if (!coreProvider.isInitialized) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.")
                onError(GamebaseError.newError(DOMAIN, NOT_INITIALIZED))
                return null
            }
            // Missing launching info and a missing or empty "push" key all lead to the same
            // PUSH_UNKNOWN_ERROR below.
            val appKey = coreProvider.launchingInfo?.getAppKey("push")
            if (appKey.isNullOrEmpty()) {
                onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, PUSH_UNKNOWN_ERROR, "The push appKey is not in the launching info."))
                return null
            }
            return appKey
        }

        private fun toError(api: String, result: PushResult): GamebaseException {
            // Logs the whole result, while the returned error carries only its code and message.
            // For example, code 3 with message "x" appends "(code:3) x".
            Logger.w(TAG, "$api failed: $result")
            return GamebaseError.newErrorWithAppendMessage(
                DOMAIN,
                PUSH_EXTERNAL_LIBRARY_ERROR,
                "(code:${result.code}) ${result.message}"
            )
        }
    }
}
