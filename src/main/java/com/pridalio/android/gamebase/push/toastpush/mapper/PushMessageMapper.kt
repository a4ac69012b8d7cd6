package com.pridalio.android.gamebase.push.toastpush.mapper

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.cynovio.android.push.message.CynoVioPushMessage
import com.cynovio.android.push.notification.CynoVioNotificationOptions
import com.cynovio.android.push.notification.action.PushAction
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushAction
import com.pridalio.android.gamebase.base.push.data.GamebasePushMessage
import com.pridalio.android.gamebase.resource.ResourceUtil

/**
 * Maps the push library's messages, actions and options to Gamebase's and back.
 */
object PushMessageMapper {

    /**
     * The message with [extras] added to its own extras; null for a null message.
     */
    fun from(message: CynoVioPushMessage?, extras: Map<String, Any>): GamebasePushMessage? {
        if (message == null) return null
        return GamebasePushMessage().apply {
            id = message.messageId
            title = message.title
            body = message.body
            this.extras = HashMap<String, Any>(message.extras) + extras
        }
    }

    fun from(message: CynoVioPushMessage?): GamebasePushMessage? = from(message, emptyMap())

    fun from(action: PushAction?): GamebasePushAction? {
        if (action == null) return null
        return GamebasePushAction().apply {
            actionId = action.actionId
            actionType = action.actionType
            message = from(action.message)
            userText = action.userText
        }
    }

    /**
     * The library's options for [options]: the icon and sound names are looked up as drawable
     * (then mipmap) and raw resources; unknown names fall back to the app icon / default sound.
     */
    fun toNotificationOptions(options: GamebaseNotificationOptions?, context: Context): CynoVioNotificationOptions {
        val gamebaseOptions = options ?: GamebaseNotificationOptions()
        var smallIcon = 0
        gamebaseOptions.smallIconName?.let { name ->
            smallIcon = ResourceUtil.getResourceId(context, name, "drawable")
            if (!ResourceUtil.isValidResourceId(smallIcon)) {
                smallIcon = ResourceUtil.getResourceId(context, name, "mipmap")
            }
        }
        var sound: Uri? = null
        gamebaseOptions.soundFileName?.let { name ->
            val soundId = ResourceUtil.getResourceId(context, name.substringBeforeLast('.'), "raw")
            if (ResourceUtil.isValidResourceId(soundId)) {
                sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.packageName + "/" + soundId)
            }
        }
        return CynoVioNotificationOptions(
            gamebaseOptions.priority,
            if (ResourceUtil.isValidResourceId(smallIcon)) smallIcon else 0,
            sound,
            gamebaseOptions.foregroundEnabled,
            gamebaseOptions.badgeEnabled,
            gamebaseOptions.soundEnabled
        )
    }
}
