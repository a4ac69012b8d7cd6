package com.pridalio.android.gamebase.coroutine

import com.pridalio.android.gamebase.base.log.Logger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Runs the SDK's background work in one supervisor scope; a failing job is logged and does not
 * cancel the others.
 */
object CoroutineHelper {
    private const val TAG = "CoroutineHelper"

    private val exceptionHandler = CoroutineExceptionHandler { context, throwable ->
        Logger.e(TAG, "Uncaught exception in ${context[CoroutineName]?.name}: ${throwable.message}", throwable)
    }

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

    /**
     * Launches [block] on the IO dispatcher, named after its [caller].
     */
    fun launch(caller: String, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(CoroutineName(caller), block = block)

    /**
     * Launches [block] in the given [context].
     */
    fun launch(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
        scope.launch(context, block = block)
}
