package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.protocol.ApiRequest
import com.pridalio.android.gamebase.protocol.ApiResponse
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

/**
 * Sends a request through a client and waits for its answer.
 */
typealias Requester = suspend (WebSocketClient?, ApiRequest) -> Either<GamebaseException, ApiResponse>

private const val DOMAIN = "com.pridalio.android.gamebase.websocket.Requester"

/**
 * A [Requester] that sends over the client's connection and suspends until the matching response
 * (or the connection's error) arrives. No client gives a NOT_INITIALIZED (1) error.
 */
fun socketRequester(): Requester = { client, request ->
    val connection = client?.getConnection()
    if (connection == null) {
        Either.Left(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, "The web socket is not initialized."))
    } else {
        suspendCancellableCoroutine { continuation ->
            val transactionId = connection.request(request) { result ->
                if (continuation.isActive) {
                    continuation.resume(result)
                }
            }
            continuation.invokeOnCancellation { connection.cancel(transactionId) }
        }
    }
}

/**
 * Wraps a [Requester] so that it ends with SOCKET_RESPONSE_TIMEOUT (101) when no answer comes within
 * the given milliseconds.
 */
fun timeoutRequester(): (Long, Requester) -> Requester = { timeoutMillis, requester ->
    { client, request ->
        withTimeoutOrNull(timeoutMillis) { requester(client, request) }
            ?: Either.Left(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    WebSocketClient.SOCKET_RESPONSE_TIMEOUT,
                    "No response to '${request.apiId()}' within $timeoutMillis ms."
                )
            )
    }
}
