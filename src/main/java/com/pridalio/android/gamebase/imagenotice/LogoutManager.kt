/*
 * Turns logout-causing errors into an internal logout plus a "loggedOut" event. Both
 * reportException and reportHeartbeat funnel into sendLoggedOutEvent, which acts only on code
 * 3011. For that code it logs out, builds an event with the message and any error details,
 * notifies the registered event handlers, then reports the logout internally.
 */
package com.pridalio.android.gamebase.imagenotice

import com.pridalio.android.gamebase.CoreProvider
import com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventLoggedOutData
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.guest.toClientError
import com.pridalio.android.gamebase.protocol.ApiResponse
import org.json.JSONObject

internal fun reportException(exception: GamebaseException?) {
    // A null exception is ignored here, and exceptions with codes other than 3011 are ignored by
    // the guard in sendLoggedOutEvent.
    if (exception == null) {
        return
    }
    sendLoggedOutEvent(exception.code, exception.message, exception)
}

internal fun reportHeartbeat(apiResponse: ApiResponse?) {
    // A heartbeat always uses code 3011 whatever the response says; a null response simply yields
    // a null exception.
    val exception = apiResponse?.let {
        it.toClientError("com.pridalio.android.gamebase.GamebaseLogoutManager", "heartbeat")
    }
    sendLoggedOutEvent(3011, null, exception)
}

private fun sendLoggedOutEvent(code: Int, message: String?, exception: GamebaseException?) {
    if (code != 3011) return

    // Internal logout that skips token expiry and IdP logout
    val options = HashMap<String?, Any?>()
    options["skip_expire_gamebase_token"] = true
    options["skip_idp_logout"] = true
    options["is_internal_call"] = true
    GamebaseCoreAuthStaticWrapper.logout(null, options, CoreProvider.getInstance().getInternalReport(), null)

    var errorMessage = message
    // A null or empty message falls back to the standard message for 3011.
    if (errorMessage == null || errorMessage.isEmpty()) {
        errorMessage = GamebaseError.newErrorMessage(3011)
    }
    val data = JSONObject()
    val extras: MutableMap<String, String> = LinkedHashMap()
    // A JSON error is swallowed, so the event can still be sent with partial data.
    try {
        data.put("message", errorMessage)
        if (exception != null) {
            extras.put("error", exception.toJsonString())
        }
        // extras is added only when an exception exists, and it is stored as a JSON string nested
        // inside data.
        if (!extras.isEmpty()) {
            data.put("extras", JsonUtil.toJSONString(extras))
        }
    } catch (_: Exception) {
    }
    val eventMessage = GamebaseEventMessage("loggedOut", data.toString())

    GamebaseEventHandlerManager.notifyEvent(eventMessage)

    Logger.w(
        "GamebaseLogoutManager",
        "Gamebase Event Handler(Logged Out) : " + (exception?.toString() ?: "null")
    )

    val internalReport: GamebaseInternalReport? = CoreProvider.getInstance().getInternalReport()
    // The logged-out data is rebuilt from the same string the event handlers received.
    internalReport?.reportLoggedOut(GamebaseEventLoggedOutData.from(eventMessage.data))
}
