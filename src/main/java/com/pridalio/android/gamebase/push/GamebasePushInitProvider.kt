/*
 * A ContentProvider used only for its onCreate hook, which Android runs during app start before
 * Application.onCreate. It wires three push callbacks. Each callback maps the incoming message
 * through PushMessageMapper to JSON and posts it to GamebaseEventHandlerManager under a fixed
 * event name. It then applies notification options that were saved in preferences. The query and
 * update methods return null or 0, so the provider exposes no data.
 */
package com.pridalio.android.gamebase.push

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.annotation.Keep
import com.cynovio.android.push.CynoVioPush
import com.cynovio.android.push.notification.CynoVioNotification
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.push.toastpush.mapper.PushMessageMapper

@Keep
class GamebasePushInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {

        CynoVioPush.setOnReceiveMessageListener { message, isForeground ->
            val valueObject = PushMessageMapper.from(message, HashMap<String, Any>() + ("isForeground" to isForeground))
            val jsonString = valueObject?.toJsonString()
            // If the mapper returns null, the event is still posted, with a null payload.
            GamebaseEventHandlerManager.post(GamebaseEventMessage("pushReceivedMessage", jsonString))
        }

        CynoVioNotification.setOnClickListener {
            val valueObject = PushMessageMapper.from(it)
            GamebaseEventHandlerManager.post(
                GamebaseEventMessage(
                    "pushClickMessage",
                    valueObject?.toJsonString()
                )
            )
        }

        // Shaped like the click listener, but it posts under a separate event name, so handlers
        // can tell a notification action from a plain click.
        CynoVioNotification.setOnActionListener {
            val valueObject = PushMessageMapper.from(it)
            GamebaseEventHandlerManager.post(
                GamebaseEventMessage(
                    "pushClickAction",
                    valueObject?.toJsonString()
                )
            )
        }
        setNotificationOptions()
        return false
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    private fun setNotificationOptions() {
        // Without a context, stored options cannot be turned into notification options, so the
        // defaults stay as they are.
        val context: Context = context ?: return
        val optionJsonString = PreferencesUtil.getString("gamebase.push.notification.options", null)
        // A null or empty stored string leaves the notification defaults untouched.
        if (optionJsonString.isNullOrEmpty()) return
        val options = GamebaseNotificationOptions.from(optionJsonString)
        // The saved JSON is parsed and mapped to the notification library's own options, which
        // then become its defaults.
        val customOptions = PushMessageMapper.toNotificationOptions(options, context)
        CynoVioNotification.setDefaultOptions(context, customOptions)
    }

}
