package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.protocol.ApiRequest
import com.pridalio.android.gamebase.protocol.ApiResponse

/**
 * A connection that sends [ApiRequest]s and hands each matching response (by transaction id), or the
 * error that ended the request, to its callback exactly once.
 */
interface WebSocketRequest {
    /**
     * Sends [request] and returns its transaction id.
     */
    fun request(request: ApiRequest, callback: (Either<GamebaseException, ApiResponse>) -> Unit): Long

    /**
     * Forgets a pending request; its callback is not called any more.
     */
    fun cancel(transactionId: Long)
}
