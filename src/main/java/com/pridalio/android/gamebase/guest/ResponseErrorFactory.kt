@file:JvmName("ResponseErrorFactory")

package com.pridalio.android.gamebase.guest

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.protocol.ApiResponse

/**
 * Used for any traceError level that carries no resultCode.
 */
internal const val DEFAULT_RESULT_CODE = -1

internal fun ApiResponse.toClientError(clientDomain: String, authApiId: String): GamebaseException {
    return newClientError(clientDomain, authApiId, nestedError(getTraceError()))
}

/**
 * 서버가 내려준 traceError 정보를 중첩된 [GamebaseException] 으로 변환한다.
 */
private fun nestedError(map: Map<String, Any?>?): GamebaseException? {
    // A missing traceError ends the recursion with no cause.
    map ?: return null

    val throwPoint = map["throwPoint"] as String?
    val resultCode = map["resultCode"] as Int?
    val resultMessage = map["resultMessage"] as String?
    @Suppress("UNCHECKED_CAST")
    val innerError = map["traceError"] as Map<String, Any?>?

    if (resultCode == null && resultMessage == null && innerError == null) {
        return null
    }

    // Recursion follows the server's nesting. For example, {resultCode:3,
    // traceError:{resultCode:7}} gives code 3 caused by code 7.
    val cause = nestedError(innerError)
    return when {
        cause != null -> GamebaseException(throwPoint, resultCode ?: DEFAULT_RESULT_CODE, resultMessage, cause)
        else -> GamebaseException(throwPoint, resultCode ?: DEFAULT_RESULT_CODE, resultMessage)
    }
}

/**
 * The client-side error of a failed [authApiId] call: it takes the code and message of the server's
 * trace error ([cause]) or, without one, of the response header, and keeps [cause] as its cause.
 */
private fun ApiResponse.newClientError(
    clientDomain: String,
    authApiId: String,
    cause: GamebaseException?
): GamebaseException {
    val code = cause?.code ?: getResultCode()
    val message = "$authApiId failed: " + (cause?.message ?: getResultMessage())
    return when {
        cause != null -> GamebaseException(clientDomain, code, message, cause)
        else -> GamebaseException(clientDomain, code, message)
    }
}
