package com.pridalio.android.gamebase.terms

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for [com.pridalio.android.gamebase.Gamebase.Terms.showTermsView]. Instances come only
 * from [Builder.build].
 */
class GamebaseTermsConfiguration private constructor(forceShow: Boolean) : ValueObject() {
    /**
     * Whether the terms view shows even when the launching info does not ask for it.
     */
    val isForceShow: Boolean = forceShow

    @Keep
    class Builder {
        private var forceShow = false

        /**
         * 약관 동의 여부와 관계없이 약관 화면을 표시할지 설정한다. 기본 값은 false 이다.
         */
        fun setForceShow(forceShow: Boolean): Builder {
            this.forceShow = forceShow
            return this
        }

        fun build(): GamebaseTermsConfiguration = GamebaseTermsConfiguration(forceShow)
    }

    companion object {
        @JvmStatic
        @Keep
        fun newBuilder(): Builder = Builder()
    }
}
