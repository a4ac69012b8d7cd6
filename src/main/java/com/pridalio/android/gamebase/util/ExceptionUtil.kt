package com.pridalio.android.gamebase.util

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * True when the exception is an error (not null).
 */
object ExceptionUtil {
    @JvmStatic
    fun isError(exception: GamebaseException?): Boolean = !GamebaseError.isSuccess(exception)
}
