/*
 * Fetches image notice info over the web socket and shows it with a display chosen by the notice
 * type. showImageNotices sends an ImageNoticeRequest, and onImageNoticeResponse turns the reply
 * into either an ImageNoticeInfo or an exception. It passes the result to ImageNoticeCallback,
 * which keeps the caller's activity, configuration and callbacks across the asynchronous request.
 * That callback stores a popup or rolling display in the outer manager field and wraps the
 * caller's close and event callbacks with logging. A failure, missing info, no notices or an
 * unknown type ends the flow through the close callback without showing anything.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.PopupImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.RollingImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.webview.ImageNoticeDisplay
import com.pridalio.android.gamebase.request.ImageNoticeRequest
import com.pridalio.android.gamebase.protocol.ApiResponse
import com.pridalio.android.gamebase.protocol.ResponseCallback
import com.pridalio.android.gamebase.util.ExceptionChecks
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * Fetches image notice info over the web socket, then shows it as a popup or rolling notice. The
 * last display created is kept so closeImageNotices() can reach it.
 */
internal class ImageNoticeManager(private val webSocket: GamebaseWebSocket) {
    /**
     * This is replaced each time a notice is shown, so closeImageNotices() only affects the latest one.
     */
    private var manager : ImageNoticeDisplay? = null

    /**
     * Returns at once. The outcome arrives later through onCloseCallback, with null meaning
     * nothing failed, and notice events arrive through onEvent.
     */
    fun showImageNotices(
        activity : Activity,
        configuration : ImageNoticeConfiguration?,
        onCloseCallback : GamebaseCallback?,
        onEvent : GamebaseDataCallback<String>?
    ) {
        Logger.d("GamebaseImageNotice", "requestImageNoticeInfo()")
        requestImageNoticeInfoInternal(ImageNoticeCallback(onCloseCallback, this, activity, configuration, onEvent))
    }

    /**
     * Holds a reference to the outer manager so it can set that manager's display field once the
     * response arrives.
     */
    private class ImageNoticeCallback(
        private val onCloseCallback : GamebaseCallback?,
        private val imageNoticeManager: ImageNoticeManager,
        private val activity : Activity,
        private val configuration : ImageNoticeConfiguration?,
        private val onEvent : GamebaseDataCallback<String>?
    ) : GamebaseDataCallback<ImageNoticeInfo> {
        override fun onCallback(imageNoticeInfo: ImageNoticeInfo?, requestImageNoticeException: GamebaseException?) {
            // On failure the caller's close callback gets the exception and no display is created.
            if (ExceptionChecks.isFailure(requestImageNoticeException)) {
                Logger.w(
                    "GamebaseImageNotice",
                    "requestImageNoticeInfo failed : $requestImageNoticeException"
                )
                onCloseCallback?.onCallback(requestImageNoticeException)
                return
            }

            // A null info and an info without notices both close with null, so the caller sees a
            // normal close with nothing shown.
            if (imageNoticeInfo == null) {
                onCloseCallback?.onCallback(null)
                return
            }

            Logger.v("GamebaseImageNotice", "imageNoticeInfo : $imageNoticeInfo")
            if (!imageNoticeInfo.hasImageNotice) {
                onCloseCallback?.onCallback(null)
                return
            }

            // These wrappers log before forwarding, and they tolerate a null caller callback.
            val onImageNoticeCloseCallback =
                GamebaseCallback({ exception: GamebaseException? ->
                    notifyClosed(
                        onCloseCallback,
                        exception
                    )
                })
            val onImageNoticeEventCallback =
                GamebaseDataCallback<String> { data: String?, exception: GamebaseException? ->
                    notifyEvent(
                        onEvent,
                        data,
                        exception
                    )
                }

            val noticeType: String? = imageNoticeInfo.type
            // The comparison is exact and case-sensitive, and a null type falls through to the
            // error branch below.
            if ("POPUP" == noticeType) {
                // The display is stored before showImageNotice so that closeImageNotices() can reach it while
                // it is on screen.
                imageNoticeManager.manager = PopupImageNoticeManager()
                imageNoticeManager.manager?.showImageNotice(
                    activity,
                    configuration,
                    imageNoticeInfo,
                    onImageNoticeCloseCallback,
                    onImageNoticeEventCallback
                )
            } else if ("ROLLING" == noticeType) {
                imageNoticeManager.manager = RollingImageNoticeManager()
                imageNoticeManager.manager?.showImageNotice(
                    activity,
                    configuration,
                    imageNoticeInfo,
                    onImageNoticeCloseCallback,
                    onImageNoticeEventCallback
                )
            } else {
                Logger.w(
                    "GamebaseImageNotice",
                    "type " + imageNoticeInfo.type + " is not one of ROLLING or POPUP"
                )
                // An unrecognized type is reported as error 8003 in the image notice domain, and
                // the previously stored display is kept.
                onCloseCallback?.onCallback(
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseImageNotice",
                        8003
                    )
                )
            }
        }

        /**
         * Shared helpers that log and then forward to the caller's callback when it is not null.
         */
        companion object {
            private fun notifyClosed(
                onImageNoticeCloseCallback: GamebaseCallback?,
                e: GamebaseException?
            ) {
                Logger.d("GamebaseImageNotice", "requestImageNoticeInfo.onClose()")
                onImageNoticeCloseCallback?.onCallback(e)
            }

            private fun notifyEvent(
                onEventCallback : GamebaseDataCallback<String>?,
                data : String?,
                e : GamebaseException?
            ) {
                Logger.d("GamebaseImageNotice", "requestImageNoticeInfo.onEvent($data)")
                onEventCallback?.onCallback(data, e)
            }
        }
    }

    private fun requestImageNoticeInfoInternal(
        callback : GamebaseDataCallback<ImageNoticeInfo>
    ) {
        Logger.d("GamebaseImageNotice", "requestImageNoticeInfoInternal()")
        // Adapts the web socket's three-argument response callback to the two-argument data
        // callback.
        val responseCallback : ResponseCallback =
            ResponseCallback { request, response, exception ->
                onImageNoticeResponse(callback, request, response, exception)
            }
        val request = ImageNoticeRequest()
        webSocket.request(request, responseCallback)
    }

    private fun onImageNoticeResponse(
        callback : GamebaseDataCallback<ImageNoticeInfo>,
        request: WebSocketRequest,
        response: ApiResponse?,
        exception : GamebaseException?
    ) {
        // A transport exception takes precedence and leaves the response unread. Otherwise a null
        // response becomes error 8999, a success has its body parsed, and any other response is
        // converted into a server-side exception.
        var requestException: GamebaseException? = exception
        var imageNoticeInfo : ImageNoticeInfo? = null
        if (requestException == null) {
            if (response == null) {
                Logger.w("GamebaseImageNotice", "Request getImageNotices failed (response:null)")
                requestException = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseImageNotice",
                    8999,
                    "response is null"
                )
            } else if (response.isSuccess()) {
                Logger.v("GamebaseImageNotice", "Request getImageNotices successful.")
                imageNoticeInfo = ValueObject.fromJson(response.getBody(), ImageNoticeInfo::class.java)
            } else {
                Logger.w(
                    "GamebaseImageNotice",
                    "Request getImageNotices failed (" + response.getErrorDescription() + ")"
                )
                requestException = response.createException(
                    "com.pridalio.android.gamebase.GamebaseImageNotice",
                    "getImageNotices"
                )
            }
        }
        // Called once per response, with the parsed info on success or the exception otherwise.
        callback.onCallback(imageNoticeInfo, requestException)
    }

    fun closeImageNotices() {
        // Does nothing if no popup or rolling notice has been shown yet; otherwise it targets only
        // the most recent display.
        manager?.handleError(null)
    }
}
