/*
 * Holds the outcome of a localized-strings load: a SUCCESS or FAIL status, an optional exception
 * and a string container. Instances come only from the companion factories, which either take a
 * ready container or a raw string that the secondary constructor parses into one. The init block
 * substitutes an empty GamebaseLocalizedStringContainer for a null container, so getContainer
 * never returns null, even on failure.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.localization.GamebaseLocalizedStringContainer

internal class LocalizedStringsResult private constructor(
    localizedStringContainer: GamebaseLocalizedStringContainer?, status: Status, exception: Exception? = null
) {
    private val container: GamebaseLocalizedStringContainer
    private val status: Status
    private val exception: Exception?
    private constructor(
        localizedStringsRaw: String?,
        status: Status,
        exception: Exception? = null
    ) : this(
        if (localizedStringsRaw != null) GamebaseLocalizedStringContainer(localizedStringsRaw) else null,
        status,
        exception
    )

    fun getContainer(): GamebaseLocalizedStringContainer {
        return container
    }

    fun getStatus(): Status {
        return status
    }

    /**
     * 작업 실패 시 발생된 예외 객체를 반환한다.
     * 예외가 발생되지 않은 경우 null을 반환한다.
     */
    fun getException(): Exception? {
        return exception
    }

    /**
     * Status is an enum, so identity comparison matches equality here.
     */
    val isSuccess: Boolean
        get() = status === Status.SUCCESS

    enum class Status {
        SUCCESS,
        FAIL
    }

    companion object {
        fun success(gamebaseLocalizedStringContainer: GamebaseLocalizedStringContainer): LocalizedStringsResult {
            return LocalizedStringsResult(
                gamebaseLocalizedStringContainer,
                Status.SUCCESS
            )
        }

        fun failure(
            gamebaseLocalizedStringContainer: GamebaseLocalizedStringContainer?,
            exception: Exception? = null
        ): LocalizedStringsResult {
            return LocalizedStringsResult(
                gamebaseLocalizedStringContainer,
                Status.FAIL,
                exception
            )
        }

        /**
         * The raw string is handed to the GamebaseLocalizedStringContainer constructor, so this
         * path and the container path differ only in who builds the container.
         */
        fun success(localizedStringsRaw: String): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS)
        }

        /**
         * Callers pass null as String? to choose this overload, since a bare null would match both
         * failure functions; a null raw string yields an empty container.
         */
        fun failure(localizedStringsRaw: String?, exception: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.FAIL, exception)
        }
    }

    init {
        this.container = localizedStringContainer ?: GamebaseLocalizedStringContainer()
        this.status = status
        this.exception = exception
    }
}
