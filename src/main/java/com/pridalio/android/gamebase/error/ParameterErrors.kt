/*
 * Builds INVALID_PARAMETER exceptions under one shared domain and code, so the two factories
 * differ only in their appended message, which quotes the parameter name.
 */
package com.pridalio.android.gamebase.error

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * INVALID_PARAMETER (3) errors for a null or empty parameter.
 */
object ParameterErrors {
    private const val DOMAIN = "com.pridalio.android.gamebase.error.ParameterErrors"
    private const val INVALID_PARAMETER = 3

    @JvmStatic
    fun nullParameterError(parameterName: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "'$parameterName' is null.")

    /**
     * For "userId" the message reads 'userId' is empty.
     */
    @JvmStatic
    fun emptyParameterError(parameterName: String): GamebaseException =
        GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "'$parameterName' is empty.")
}
