package com.pridalio.android.gamebase.util

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * True when the exception marks a failure (not null).
 */
object ExceptionChecks {
    @JvmStatic
    fun isFailure(exception: GamebaseException?): Boolean = ExceptionUtil.isError(exception)
}
