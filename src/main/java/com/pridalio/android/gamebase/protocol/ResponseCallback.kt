package com.pridalio.android.gamebase.protocol

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.websocket.WebSocketRequest

/**
 * Receives the answer to an [ApiRequest]: a response, or the error that stopped the request.
 */
fun interface ResponseCallback {
    fun onResponse(request: WebSocketRequest, response: ApiResponse?, exception: GamebaseException?)
}
