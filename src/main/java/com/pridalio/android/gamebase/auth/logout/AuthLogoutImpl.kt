/*
 * Sends a logout request over the Gamebase WebSocket and turns the callback-style reply into a
 * suspend result. logoutSuspend builds a LogoutRequest, hands a LogoutCallback to the socket and
 * suspends until that callback resumes it. The callback checks three cases in order (transport
 * error, missing response, unsuccessful response) and resumes with a GamebaseException for each.
 * On success it resumes with null, so callers treat null as a successful logout.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.protocol.ApiResponse
import com.pridalio.android.gamebase.protocol.ResponseCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.guest.toClientError
import com.pridalio.android.gamebase.request.LogoutRequest
import com.pridalio.android.gamebase.websocket.WebSocketRequest
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The socket, API version and app id are fixed at construction, so every request built here shares
 * them.
 */
internal class AuthLogoutImpl(
    private val mGamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : Logoutable {
    override suspend fun logoutSuspend(
        userId: String,
        accessToken: String
    ): GamebaseException? {
        Logger.d(TAG, "requestLogout()")

        val logout = LogoutRequest(userId, accessToken, serverApiVersion, appId)

        // The coroutine stays suspended until LogoutCallback resumes it. Each branch there resumes
        // once and then returns, because resuming the same continuation twice throws
        // IllegalStateException.
        return suspendCoroutine { continuation ->
            mGamebaseWebSocket.request(logout, LogoutCallback(continuation))
        }
    }

    /**
     * Holds the continuation of a single logoutSuspend call, so a new instance is needed per
     * request.
     */
    private class LogoutCallback(
        private val continuation: Continuation<GamebaseException?>
    ) : ResponseCallback {
        override fun onResponse(
            apiRequest: WebSocketRequest,
            apiResponse: ApiResponse?,
            e: GamebaseException?
        ) {
            // 게임베이스 서버로부터 에러 응답을 받은 경우 (게임베이스 서버로의 요청 자체를 실패함)
            if (e != null) {
                continuation.resume(e)
                return
            }

            // 서버 응답이 null인 경우 (에러 상황)
            if (apiResponse == null) {
                // With no response body there is no server error to convert, so a local error is
                // built under the AuthLogout domain string instead.
                val exception = GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                        3999,
                        "response null")
                continuation.resume(exception)
                return
            }

            // 응답 정상 처리 - 성공 or 응답 에러 처리 (게임베이스 서버와는 통신에 성공하였으나 로그아웃 요청에 대한 응답이 정상이 아닌 경우)
            if (!apiResponse.isSuccess) {
                // 실패
                Logger.v(TAG, "Request logout failed (" + apiResponse.resultMessage + ")")

                // Converts the server's failure result into a client-side exception tagged with
                // the AuthLogout domain and the "logout" operation.
                val exception = apiResponse.toClientError(
                        "com.pridalio.android.gamebase.auth.logout.AuthLogout",
                        "logout")
                continuation.resume(exception)
                return
            }

            // 응답 성공 처리
            Logger.d(TAG, "Request logout successful")
            continuation.resume(null)
        }
    }

    companion object {
        private const val TAG = "AuthLogout"
    }
}
