/*
 * Wraps the abstract loadString in three call styles: a direct blocking call, and two variants
 * that run the work on a new single-thread executor and wait at most 3000 ms for it. The blocking
 * variant maps a null raw string to a failed LocalizedStringsResult and a non-null one to a
 * success. loadWithResultFuture runs that blocking variant on the worker thread, so both
 * result-returning paths share the same null-means-failure rule. Each future-based call creates
 * its own executor and shuts it down before returning.
 */
package com.pridalio.android.gamebase.language

import android.content.Context
import com.pridalio.android.gamebase.localization.GamebaseLocalizedStringLoader
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * loadString을 활용한 동기/비동기 메소드들을 제공한다.
 */

internal abstract class LocalizedStringsLoader : GamebaseLocalizedStringLoader {
    abstract override fun loadString(
        context: Context,
        target: String,
        warnLog: Boolean
    ): String?

    fun loadWithStringFuture(
        context: Context,
        target: String, warnLog: Boolean = true
    ): String? {
        var localizedString: String? = null
        val executorService = Executors.newSingleThreadExecutor()
        val future = executorService.submit(Callable {
            loadString(context, target, warnLog)
        })
        try {
            // Waits up to 3000 ms; on timeout, interruption or a failure inside loadString, the
            // catch cancels with interruption and the method returns null, so callers cannot tell
            // a timeout from a missing string.
            localizedString = future[3000, TimeUnit.MILLISECONDS]
        } catch (e: Exception) {
            future.cancel(true)
        } finally {
            // shutdown stops new submissions but does not wait for or kill a task that ignores the
            // interrupt.
            executorService.shutdown()
        }
        return localizedString
    }

    fun loadWithResultBlocking(
        context: Context,
        target: String,
        warnLog: Boolean = true
    ): LocalizedStringsResult {
        val localizedStringsRaw = loadString(
            context,
            target, warnLog
        )
        // A null raw string becomes a FAIL result whose container is empty, built by the result's
        // init block.
        return if (localizedStringsRaw == null) {
            LocalizedStringsResult.failure(null as String?)
        } else LocalizedStringsResult.success(localizedStringsRaw)
    }

    fun loadWithResultFuture(
        context: Context,
        target: String,
        warnLog: Boolean = true
    ): LocalizedStringsResult {
        var result: LocalizedStringsResult
        val executorService = Executors.newSingleThreadExecutor()
        val future = executorService.submit(Callable {
            loadWithResultBlocking(
                context,
                target, warnLog
            )
        })
        // Every catch branch cancels the task and returns FAIL with the caught exception attached;
        // the final Exception branch covers cases such as CancellationException.
        result = try {
            future[3000, TimeUnit.MILLISECONDS]
        } catch (e: InterruptedException) {
            future.cancel(true)
            LocalizedStringsResult.failure(null as String?, e)
        } catch (e: ExecutionException) {
            future.cancel(true)
            LocalizedStringsResult.failure(null as String?, e)
        } catch (e: TimeoutException) {
            future.cancel(true)
            LocalizedStringsResult.failure(null as String?, e)
        } catch (e: Exception) {
            future.cancel(true)
            LocalizedStringsResult.failure(null as String?, e)
        } finally {
            executorService.shutdown()
        }
        return result
    }
}
