package com.pridalio.android.gamebase.connection

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Result of a web-socket connect: null on success.
 */
fun interface ConnectCallback {
    fun onConnect(exception: GamebaseException?)
}
