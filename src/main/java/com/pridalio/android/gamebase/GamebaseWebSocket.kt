package com.pridalio.android.gamebase

import android.content.Context
import androidx.annotation.VisibleForTesting
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.connection.ConnectCallback
import com.pridalio.android.gamebase.coroutine.CoroutineHelper
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.LaunchingInfoListener
import com.pridalio.android.gamebase.protocol.ApiRequest
import com.pridalio.android.gamebase.protocol.ApiResponse
import com.pridalio.android.gamebase.protocol.ResponseCallback
import com.pridalio.android.gamebase.protocol.ServerPushListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.websocket.WebSocketClient
import com.pridalio.android.gamebase.websocket.socketRequester
import com.pridalio.android.gamebase.websocket.timeoutRequester
import kotlin.jvm.JvmStatic

class GamebaseWebSocket @VisibleForTesting constructor() : LaunchingInfoListener {

    private var webSocket: WebSocketClient? = null
    private var serverUrlList: List<String>? = null
    private var listener: ServerPushListener? = null
    private var requestTimeout: Long = 10000L

    companion object {
        private const val TAG = "GamebaseWebSocket"

        /**
         * The singleton instance of GamebaseWebSocket.
         */
        @Volatile
        private lateinit var instance: GamebaseWebSocket

        /**
         * Gets the singleton instance of GamebaseWebSocket, creating it on first use.
         *
         * @return The singleton instance of GamebaseWebSocket.
         */
        @JvmStatic
        fun getInstance(): GamebaseWebSocket {
            // Checked again inside the lock because another thread may have created the
            // instance while this one waited, so only one instance is ever assigned.
            if (!::instance.isInitialized) {
                synchronized(this) {
                    if (!::instance.isInitialized) {
                        instance = GamebaseWebSocket()
                    }
                }
            }
            // Once assigned, the instance is never replaced, so later calls skip the lock.
            return instance
        }
    }

    /**
     * Passes updated launching information to the WebSocket client, if one exists.
     *
     * @param launchingInfo The updated launching information.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        webSocket?.updateLaunchingInfo(launchingInfo)
    }

    /**
     * Checks whether the WebSocket connection is established.
     *
     * @return `true` if connected, `false` otherwise
     */
    val isConnected: Boolean
        get() {
            // Stays false when no client exists, so callers get false and an error log instead of
            // an exception.
            var connected = false

            if (this.webSocket != null) {
                connected = webSocket!!.isConnected()
            } else {
                Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.")
            }

            return connected
        }

    /**
     * Disconnect with the GamebaseWebSocket server
     */
    fun disconnect() {
        Logger.i(TAG, "[WebSocket] disconnect")

        webSocket?.disconnect(null)
    }

    /**
     * Initialize the GamebaseWebSocket with the given server URL list.
     * An existing WebSocket client is disconnected first.
     *
     * @param context       An Android Context
     * @param serverUrlList A list of server URLs for the WebSocket connection
     * @return An error if the server URL list is empty, `null` otherwise
     */
    fun initialize(context: Context, serverUrlList: List<String>): GamebaseException? {
        // An empty list returns an error and leaves any existing client and URL list untouched.
        if (serverUrlList.isEmpty()) {
            Logger.w(TAG, "serverUrlList is empty. Failed to initialize GamebaseWebSocket.")
            return GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseWebSocket", 1, "serverUrlList is empty. Failed to initialize GamebaseWebSocket.")
        }

        // The old client is disconnected before it is replaced so it does not stay open with no
        // reference left to it.
        webSocket?.disconnect(null)

        this.serverUrlList = serverUrlList

        webSocket = WebSocketClient.Builder(context)
            .setServerUrlList(serverUrlList)
            .build()
        // A listener set earlier reaches the new client too.
        listener?.let { webSocket?.setServerPushListener(it) }

        return null
    }

    /**
     * Sets the server push listener
     *
     * @param listener ServerPushListener object for server push events
     */
    fun setListener(listener: ServerPushListener?) {
        // A null listener is ignored, so the previously set listener stays in place.
        if (listener == null) return

        this.listener = listener

        // With no client yet, the listener is stored in the field until initialize builds one.
        webSocket?.setServerPushListener(listener)
    }

    /**
     * Connect to the GamebaseWebSocket server
     *
     * @param callback ConnectCallback object to receive the result of the connection
     */
    fun connect(callback: ConnectCallback?) {
        Logger.d(TAG, "connect()")

        webSocket?.connect(callback)
    }

    /**
     * Send a request to the GamebaseWebSocket server
     *
     * @param request  ApiRequest object to send
     * @param callback ResponseCallback to receive the response of the request
     */
    fun request(request: ApiRequest, callback: ResponseCallback?) {
        Logger.d(TAG, "request()")

        // The connection is taken before the coroutine starts. If there is no client, the request
        // is dropped with a log and the callback is never called.
        val api = webSocket?.getConnection()

        if (api == null) {
            Logger.e(TAG, "The request(${request.apiId()}) ignored because 'webSocket' is null!!!")
            return
        }

        CoroutineHelper.launch("GamebaseWebSocket.request(\"${request.apiId()}\")") {
            // Wraps the socket requester so that it fails once requestTimeout passes, then runs it
            // against the current client.
            val result = timeoutRequester()(requestTimeout, socketRequester())(webSocket, request)

            // Exceptions thrown by the caller's callback are caught and logged here so they do not
            // escape the coroutine.
            try {
                // A right value is the response and a left value is the error. Exactly one of them
                // is passed to the callback.
                if (result.isRight()) {
                    callback?.onResponse(api, result.getOrNull(), null)
                } else if (result.isLeft()) {
                    callback?.onResponse(api, null, result.leftOrNull())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w(TAG, "Exception from 'callback' of request(${request.apiId()}): ${e.message}")
            }
        }
    }

    /**
     * Handle the server push message from the GamebaseWebSocket server
     *
     * @param response ApiResponse object for server push message
     */
    fun handleServerPush(response: ApiResponse) {
        Logger.d(TAG, "Message from server: ${response.rawMessage()}")

        val pushId = response.pushId()
        val pushEventName = response.pushEventName()
        val type = response.type()
        val queueName = response.queueName()
        val expectAck = response.expectAck()
        val silentPush = response.silentPush()
        val message = response.message()
        val isDurable = response.isDurable()
        val userdata = response.userData()
        val platform = response.platform()

        val builder = ServerPushData.Builder(pushId, type, pushEventName, queueName)
            .setExpectAck(expectAck)
            .setSilentPush(silentPush)
            .setMessage(message)
            .setDurable(isDurable)
            .setUserData(userdata)
            .setPlatform(platform)

        // A kickout push is additionally announced as a separate "message received" event
        if (pushId.equals("appKickout", true)) {
            // Built from a copy of the original builder, so setMessage below changes only the
            // kickout event.
            val kickoutBuilder = ServerPushData.Builder.copyWith(builder, "appKickoutMessageReceived")
            kickoutBuilder.setMessage(false)

            // The extra kickout event is sent before the original push, so listeners see it first.
            ServerPushEventManager.getInstance().notifyServerPush(kickoutBuilder.build())
        }

        ServerPushEventManager.getInstance().notifyServerPush(builder.build())
    }
}
