/*
 * Gives logout implementations a callback entry point for free: the default logout launches a
 * coroutine, runs logoutSuspend and passes its result to the callback.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.coroutine.CoroutineHelper

internal interface Logoutable {
    /**
     * Returns at once; the callback runs later and receives null on success. A null callback
     * discards the result.
     */
    fun logout(
        userId: String,
        accessToken: String,
        callback: GamebaseCallback?
    ) {
        CoroutineHelper.launch(caller = "Logoutable.logout") {
            val gamebaseException = logoutSuspend(userId, accessToken)
            callback?.onCallback(gamebaseException)
        }
    }

    suspend fun logoutSuspend(
        userId: String,
        accessToken: String
    ): GamebaseException?
}
