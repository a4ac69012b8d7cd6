package com.pridalio.android.gamebase.imagenotice

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for [com.pridalio.android.gamebase.Gamebase.ImageNotice.showImageNotices]. Instances
 * come only from [Builder.build].
 */
class ImageNoticeConfiguration private constructor(
    timeoutMillis: Long,
    autoCloseByCustomScheme: Boolean
) : ValueObject() {
    /**
     * How long a notice page may take to load before the notices close with an error.
     */
    val timeoutMillis: Long = timeoutMillis

    /**
     * Whether a click on a notice with a custom click scheme closes all notices.
     */
    val autoCloseByCustomScheme: Boolean = autoCloseByCustomScheme

    @Keep
    class Builder {
        private var timeoutMillis: Long = DEFAULT_TIMEOUT_MILLIS
        private var autoCloseByCustomScheme: Boolean = true

        /**
         * 이미지 공지 페이지 로딩 제한 시간을 설정한다. 기본 값은 5000ms 이다.
         */
        fun setTimeout(timeoutMillis: Long): Builder {
            this.timeoutMillis = timeoutMillis
            return this
        }

        /**
         * 커스텀 스킴 클릭 시 이미지 공지를 모두 닫을지 설정한다. 기본 값은 true 이다.
         */
        fun enableAutoCloseByCustomScheme(enable: Boolean): Builder {
            this.autoCloseByCustomScheme = enable
            return this
        }

        fun build(): ImageNoticeConfiguration =
            ImageNoticeConfiguration(timeoutMillis, autoCloseByCustomScheme)
    }

    companion object {
        const val DEFAULT_TIMEOUT_MILLIS = 5000L

        @JvmStatic
        @Keep
        fun newBuilder(): Builder = Builder()
    }
}
