package com.pridalio.android.gamebase.webview

import android.graphics.Color
import kotlinx.coroutines.Job

/**
 * How a [GamebasePopupWebView] is laid out and when it closes by itself. Instances come from
 * [newBuilder].
 */
class WebViewPopupConfiguration private constructor(builder: Builder) {
    /** [CALC_RULE_FIXED]: widthDp x heightDp as given; [CALC_RULE_FIT]: scaled to fit the screen, keeping the ratio. */
    val calcRule: Int = builder.calcRule
    /** Width in dp; 0 or less fills the screen. */
    val widthDp: Int = builder.widthDp
    /** Height in dp; 0 or less fills the screen. */
    val heightDp: Int = builder.heightDp
    val dimmedBackgroundColor: Int = builder.dimmedBackgroundColor
    val webViewListener: GamebasePopupWebView.WebViewListener? = builder.webViewListener
    val closeOnHttpError: Boolean = builder.closeOnHttpError
    val closeOnTouchOutside: Boolean = builder.closeOnTouchOutside
    val showProgressOnLoading: Boolean = builder.showProgressOnLoading
    /** Cancelled once the page has loaded or the popup has closed. */
    val customTimeoutJob: Job? = builder.customTimeoutJob

    class Builder internal constructor() {
        internal var calcRule: Int = CALC_RULE_FIXED
        internal var widthDp: Int = 0
        internal var heightDp: Int = 0
        internal var dimmedBackgroundColor: Int = Color.parseColor("#80000000")
        internal var webViewListener: GamebasePopupWebView.WebViewListener? = null
        internal var closeOnHttpError: Boolean = false
        internal var closeOnTouchOutside: Boolean = false
        internal var showProgressOnLoading: Boolean = false
        internal var customTimeoutJob: Job? = null

        fun setCalcRule(calcRule: Int): Builder = apply { this.calcRule = calcRule }
        fun setWidthDp(widthDp: Int): Builder = apply { this.widthDp = widthDp }
        fun setHeightDp(heightDp: Int): Builder = apply { this.heightDp = heightDp }
        fun setDimmedBackgroundColor(color: Int): Builder = apply { this.dimmedBackgroundColor = color }
        fun setWebViewListener(listener: GamebasePopupWebView.WebViewListener?): Builder =
            apply { this.webViewListener = listener }
        fun setCloseOnHttpError(close: Boolean): Builder = apply { this.closeOnHttpError = close }
        fun setCloseOnTouchOutside(close: Boolean): Builder = apply { this.closeOnTouchOutside = close }
        fun setShowProgressOnLoading(show: Boolean): Builder = apply { this.showProgressOnLoading = show }
        fun setCustomTimeoutJob(job: Job?): Builder = apply { this.customTimeoutJob = job }
        fun build(): WebViewPopupConfiguration = WebViewPopupConfiguration(this)
    }

    companion object {
        const val CALC_RULE_FIXED = 0
        const val CALC_RULE_FIT = 1

        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
