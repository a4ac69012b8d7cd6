package com.pridalio.android.gamebase.protocol

/**
 * Receives server pushes (messages without a transaction id) from the web socket.
 */
fun interface ServerPushListener {
    fun onServerPush(response: ApiResponse)
}
