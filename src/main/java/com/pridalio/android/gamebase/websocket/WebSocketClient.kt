/*
 * Keeps one current link to the server and sends requests over it, each with a callback filed
 * under its transaction id. request stores the callback in pending and sends at once when the link
 * is open; otherwise it connects first on a background coroutine. ensureConnected walks serverUrls
 * under connectLock and makes the first link that opens the socket. Incoming frames go through
 * handleMessage, which completes the matching callback or passes pushes to the listener. A closing
 * link fails only the ids it carried, while disconnect fails every pending request. complete
 * removes a callback before calling it, so each request ends once.
 */
package com.pridalio.android.gamebase.websocket

import android.content.Context
import arrow.core.Either
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.connection.ConnectCallback
import com.pridalio.android.gamebase.coroutine.CoroutineHelper
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.protocol.ApiRequest
import com.pridalio.android.gamebase.protocol.ApiResponse
import com.pridalio.android.gamebase.protocol.ServerPushListener
import org.java_websocket.handshake.ServerHandshake
import java.net.URI
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import org.java_websocket.client.WebSocketClient as JavaWebSocketClient

/**
 * The web-socket link to the game-platform server (JSON text frames, see [ApiRequest] and
 * [ApiResponse]). It tries the server URLs in order, connects again on demand when the link is down,
 * matches responses to requests by transaction id and hands server pushes to the
 * [ServerPushListener].
 */
class WebSocketClient private constructor(
    context: Context,
    serverUrlList: List<String>,
    private val connectTimeout: Long
) : WebSocketRequest {

    private val applicationContext: Context = context.applicationContext ?: context

    /**
     * Copied from the builder's list, so later changes to that list don't reach here;
     * updateLaunchingInfo replaces the whole list, and ensureConnected reads the newest one.
     */
    @Volatile
    private var serverUrls: List<String> = serverUrlList.toList()

    /**
     * The current link, or null. disconnect clears it, and so does a link's onClose while that
     * link is still current; only ensureConnected sets it, under connectLock.
     */
    @Volatile
    private var socket: Connection? = null

    @Volatile
    private var serverPushListener: ServerPushListener? = null

    private val connectLock = Any()
    /**
     * Callbacks still waiting, keyed by transaction id. An entry leaves through complete (answer,
     * send failure, close, disconnect) or through cancel; with no entry, a late result is dropped.
     */
    private val pending = ConcurrentHashMap<Long, (Either<GamebaseException, ApiResponse>) -> Unit>()

    /**
     * Builds a [WebSocketClient].
     */
    class Builder(private val context: Context) {
        private var serverUrlList: List<String> = emptyList()
        // Ten seconds unless changed. ensureConnected applies it to each URL, so three URLs that
        // all time out make one connect take about thirty seconds.
        private var connectTimeout: Long = DEFAULT_CONNECT_TIMEOUT

        fun setServerUrlList(serverUrlList: List<String>): Builder {
            this.serverUrlList = serverUrlList
            return this
        }

        fun setConnectTimeout(timeoutMillis: Long): Builder {
            this.connectTimeout = timeoutMillis
            return this
        }

        fun build(): WebSocketClient = WebSocketClient(context, serverUrlList, connectTimeout)
    }

    /**
     * One link to one URL; each connect attempt in ensureConnected builds a new instance.
     */
    private inner class Connection(uri: URI) : JavaWebSocketClient(uri) {
        /** The requests sent on this link and not answered yet. */
        val unanswered: MutableSet<Long> = ConcurrentHashMap.newKeySet()

        override fun onOpen(handshakedata: ServerHandshake?) {
            Logger.d(TAG, "onOpen($uri)")
        }

        override fun onMessage(message: String?) {
            if (message != null) {
                // The answered id leaves unanswered, so a later close of this link won't fail a
                // request that already got its answer; pushes and unreadable frames give null and
                // change nothing.
                handleMessage(message)?.let { unanswered.remove(it) }
            }
        }

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            Logger.d(TAG, "onClose($uri, code: $code, reason: $reason, remote: $remote)")
            // Compared by identity, so the close of an older link cannot clear a newer socket set
            // by a later connect.
            if (this@WebSocketClient.socket === this) {
                this@WebSocketClient.socket = null
            }
            // Only the requests this link carried: others may wait for, or be on, a newer link.
            val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_ERROR, "The connection was closed ($code: $reason).")
            // Ids already answered, cancelled or failed by disconnect are no longer in pending, so
            // complete skips them.
            for (transactionId in unanswered) {
                complete(transactionId, Either.Left(error))
            }
        }

        override fun onError(ex: Exception?) {
            Logger.w(TAG, "onError($uri): ${ex?.message}")
        }
    }

    /**
     * False with no link, or with a link that is not open yet or no longer open.
     */
    fun isConnected(): Boolean = socket?.isOpen == true

    /**
     * Connects (if not connected yet) on a background thread and reports the result.
     */
    fun connect(callback: ConnectCallback?) {
        // Runs off the caller's thread because ensureConnected can block for connectTimeout per
        // URL; the callback gets null on success, otherwise the error.
        CoroutineHelper.launch("WebSocketClient.connect") {
            val error = ensureConnected()
            callback?.onConnect(error)
        }
    }

    /**
     * Closes the link; pending requests end with a socket error.
     */
    fun disconnect(callback: GamebaseCallback?) {
        val current = socket
        // Cleared before closing, so this link's onClose no longer finds itself current and new
        // requests start a fresh connect instead of using the closing link.
        socket = null
        try {
            current?.closeBlocking()
        } catch (e: InterruptedException) {
            // Restores the interrupt flag that the exception cleared, then still fails the pending
            // requests.
            Thread.currentThread().interrupt()
        }
        // Fails every pending request, including ones still waiting for a connect, not only those
        // this link carried.
        failPending(GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_ERROR, "Disconnected."))
        callback?.onCallback(null)
    }

    /**
     * A web-socket address (ws:// or wss://) that the launching gives as the app's server address is
     * tried first on later connects.
     */
    fun updateLaunchingInfo(launchingInfo: LaunchingInfo) {
        // Any exception while reading the address counts as no address and leaves the list
        // unchanged.
        val address = try {
            launchingInfo.appServerAddress
        } catch (e: Exception) {
            null
        }
        if (address != null && (address.startsWith("ws://") || address.startsWith("wss://"))) {
            // Moves the address to the front without duplicating it: [b, a] with address a becomes
            // [a, b]. An open link is kept; the new order applies from the next connect.
            serverUrls = listOf(address) + serverUrls.filter { it != address }
        }
    }

    fun setServerPushListener(listener: ServerPushListener) {
        this.serverPushListener = listener
    }

    /**
     * Always returns this client itself, typed as WebSocketRequest.
     */
    fun getConnection(): WebSocketRequest? = this

    override fun request(request: ApiRequest, callback: (Either<GamebaseException, ApiResponse>) -> Unit): Long {
        // Ids come from one counter shared by every client in the process, so they are unique
        // within it and rise by one per request.
        val transactionId = nextTransactionId.incrementAndGet()
        // Stored before sending, so an answer that comes right after send still finds its
        // callback.
        pending[transactionId] = callback
        val current = socket
        if (current != null && current.isOpen) {
            send(current, transactionId, request)
        } else {
            CoroutineHelper.launch("WebSocketClient.request(${request.apiId()})") {
                val error = ensureConnected()
                val connected = socket
                if (error != null || connected == null) {
                    // A null socket after a successful connect means the link closed in between;
                    // that case fails with a plain SOCKET_ERROR.
                    complete(transactionId, Either.Left(error ?: GamebaseError.newError(DOMAIN, SOCKET_ERROR)))
                } else {
                    send(connected, transactionId, request)
                }
            }
        }
        // Returned before any answer, so the caller can cancel; the callback later runs on the
        // socket's or the coroutine's thread.
        return transactionId
    }

    override fun cancel(transactionId: Long) {
        // Only drops the callback; a request already sent may still be answered, and complete then
        // finds nothing to call.
        pending.remove(transactionId)
    }

    private fun send(connection: Connection, transactionId: Long, request: ApiRequest) {
        try {
            val message = request.toMessage(transactionId)
            Logger.v(TAG, "send: $message")
            // Tracked before sending, so even a very fast answer or close of this link finds the
            // id.
            connection.unanswered.add(transactionId)
            connection.send(message)
        } catch (e: Exception) {
            complete(transactionId, Either.Left(GamebaseError.newError(DOMAIN, SOCKET_ERROR, e)))
        }
    }

    private fun complete(transactionId: Long, result: Either<GamebaseException, ApiResponse>) {
        // Removing before invoking makes each callback run at most once, even when an answer, a
        // close and a disconnect reach the same id.
        pending.remove(transactionId)?.invoke(result)
    }

    private fun failPending(error: GamebaseException) {
        // Iterates over a copy of the keys because complete removes entries during the loop.
        for (transactionId in pending.keys.toList()) {
            complete(transactionId, Either.Left(error))
        }
    }

    /** Hands a response to its request (giving its transaction id) or a push to the listener. */
    private fun handleMessage(message: String): Long? {
        Logger.v(TAG, "receive: $message")
        val response = try {
            // A frame that fails to parse returns null, leaving the link's unanswered set as it
            // was.
            ApiResponse(message)
        } catch (e: Exception) {
            Logger.w(TAG, "A message that is not a JSON object was ignored: ${e.message}")
            return null
        }
        // A response carrying a transaction id goes to its request, even when isServerPush is also
        // true.
        val transactionId = response.transactionId
        if (transactionId != null) {
            complete(transactionId, Either.Right(response))
        } else if (response.isServerPush) {
            try {
                // The listener's exceptions are logged here, so a failing listener does not stop
                // the handling of later frames.
                serverPushListener?.onServerPush(response)
            } catch (e: Exception) {
                Logger.w(TAG, "Exception from the server push listener: ${e.message}")
            }
        } else {
            Logger.w(TAG, "A message without transactionId or pushId was ignored.")
        }
        return transactionId
    }

    /**
     * Opens a link to the first server URL that answers; returns null on success or the error.
     */
    private fun ensureConnected(): GamebaseException? {
        synchronized(connectLock) {
            // Callers that waited on the lock return here once an earlier caller has connected.
            if (socket?.isOpen == true) return null
            // Read once, so an updateLaunchingInfo call during the loop doesn't change the list
            // being tried.
            val urls = serverUrls
            if (urls.isEmpty()) {
                return GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_ERROR, "No server URL is set.")
            }
            var lastError: Exception? = null
            for (url in urls) {
                try {
                    val connection = Connection(URI(url))
                    // false means this URL did not open within connectTimeout; the loop then tries
                    // the next URL.
                    if (connection.connectBlocking(connectTimeout, TimeUnit.MILLISECONDS)) {
                        socket = connection
                        Logger.d(TAG, "Connected to $url")
                        return null
                    }
                    // Releases the failed attempt before the next URL is tried.
                    connection.close()
                    Logger.w(TAG, "Cannot connect to $url")
                } catch (e: InterruptedException) {
                    Thread.currentThread().interrupt()
                    lastError = e
                    // An interrupt stops the loop, so the remaining URLs are not tried.
                    break
                } catch (e: Exception) {
                    Logger.w(TAG, "Cannot connect to $url: ${e.message}")
                    lastError = e
                }
            }
            val message = "Cannot connect to the server (${urls.joinToString()})."
            // lastError stays null when every URL failed without an exception, for example by
            // timing out; the error then has no cause attached.
            return if (lastError != null) {
                GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_ERROR, message, lastError)
            } else {
                GamebaseError.newErrorWithAppendMessage(DOMAIN, SOCKET_ERROR, message)
            }
        }
    }

    companion object {
        private const val TAG = "WebSocketClient"
        private const val DOMAIN = "com.pridalio.android.gamebase.websocket.WebSocketClient"
        /**
         * Milliseconds, applied to each URL attempt.
         */
        private const val DEFAULT_CONNECT_TIMEOUT = 10000L

        /** SOCKET_ERROR: the link to the server failed or closed. */
        const val SOCKET_ERROR = 110

        /** SOCKET_RESPONSE_TIMEOUT: no response within the request timeout. */
        const val SOCKET_RESPONSE_TIMEOUT = 101

        /**
         * Seeded with the current time in milliseconds, so the first id is that time plus one.
         */
        private val nextTransactionId = AtomicLong(System.currentTimeMillis())
    }
}
