package com.pridalio.android.gamebase.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.browser.handleLoadError
import com.pridalio.android.gamebase.imagenotice.loading.LoadingOverlay
import kotlin.math.min

/**
 * A web view shown in a dialog over the current activity, sized and closed as its
 * [WebViewPopupConfiguration] says. Intercepted schemes go to [onEventCallback]; the close,
 * whatever its cause, goes once to [onCloseCallback].
 */
class GamebasePopupWebView(
    private val activity: Activity,
    private val url: String,
    private val webViewConfiguration: GamebaseWebViewConfiguration?,
    private val popupConfiguration: WebViewPopupConfiguration,
    private val backPressAction: BackPressAction,
    private val onCloseCallback: GamebaseCallback?,
    private val schemeList: List<String?>?,
    private val onEventCallback: GamebaseDataCallback<String>?
) {
    /**
     * Told about the popup's life, so the owner can reach the popup it asked for.
     */
    interface WebViewListener {
        /** The popup is on screen and has started loading its URL. */
        fun onShown(popupWebView: GamebasePopupWebView)

        /** Whether the owner decides the close after the intercepted [url]; the auto close then doesn't apply. */
        fun decidesClose(url: String): Boolean = false
    }

    private var dialog: Dialog? = null
    private var webView: WebView? = null
    private val loadingOverlay = LoadingOverlay()
    private var closed = false

    /** Shows the popup; must run on the main thread. */
    @SuppressLint("SetJavaScriptEnabled")
    fun show() {
        val root = FrameLayout(activity)
        root.setBackgroundColor(popupConfiguration.dimmedBackgroundColor)
        if (popupConfiguration.closeOnTouchOutside) {
            root.setOnClickListener { close(null) }
        }

        val view = WebView(activity)
        view.setBackgroundColor(webViewConfiguration?.backgroundColor ?: Color.WHITE)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = PopupWebViewClient()
        webView = view

        val (width, height) = calculateSize()
        root.addView(view, FrameLayout.LayoutParams(width, height, Gravity.CENTER))

        val popupDialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        popupDialog.setContentView(root)
        popupDialog.setCancelable(true)
        popupDialog.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                onBackPressed()
                true
            } else keyCode == KeyEvent.KEYCODE_BACK
        }
        dialog = popupDialog
        popupDialog.show()

        if (popupConfiguration.showProgressOnLoading) {
            loadingOverlay.show(activity)
        }
        view.loadUrl(url)
        popupConfiguration.webViewListener?.onShown(this)
    }

    /** Loads another URL into the open popup. */
    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    /**
     * Closes the popup and reports [error] (null for a plain close) to the close callback. Later
     * calls do nothing.
     */
    fun close(error: GamebaseException?) {
        if (closed) return
        closed = true
        // Posted, so a close asked from inside a web view callback runs after that callback.
        Handler(Looper.getMainLooper()).post {
            popupConfiguration.customTimeoutJob?.cancel()
            if (popupConfiguration.showProgressOnLoading) {
                loadingOverlay.hide()
            }
            webView?.stopLoading()
            dialog?.dismiss()
            webView?.destroy()
            webView = null
            dialog = null
            onCloseCallback?.onCallback(error)
        }
    }

    private fun onBackPressed() {
        when (backPressAction) {
            BackPressAction.GO_BACK_OR_CLOSE -> {
                val view = webView
                if (view != null && view.canGoBack()) view.goBack() else close(null)
            }
        }
    }

    /**
     * Size in pixels. Fixed rule: the dp size as given, capped to the screen. Fit rule: the dp
     * size scaled down to 90% of the screen, keeping its ratio. A size of 0 fills the screen.
     */
    private fun calculateSize(): Pair<Int, Int> {
        val widthDp = popupConfiguration.widthDp
        val heightDp = popupConfiguration.heightDp
        if (widthDp <= 0 || heightDp <= 0) {
            return Pair(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        val metrics = activity.resources.displayMetrics
        val density = metrics.density
        val widthPx = widthDp * density
        val heightPx = heightDp * density
        return if (popupConfiguration.calcRule == WebViewPopupConfiguration.CALC_RULE_FIT) {
            val scale = min(
                1f,
                min(metrics.widthPixels * 0.9f / widthPx, metrics.heightPixels * 0.9f / heightPx)
            )
            Pair((widthPx * scale).toInt(), (heightPx * scale).toInt())
        } else {
            Pair(
                min(widthPx.toInt(), metrics.widthPixels),
                min(heightPx.toInt(), metrics.heightPixels)
            )
        }
    }

    private fun handleUrl(url: String): Boolean {
        if (WebViewUrlHandler.isIntercepted(url, schemeList)) {
            onEventCallback?.onCallback(url, null)
            if (webViewConfiguration?.isAutoCloseByCustomScheme != false &&
                popupConfiguration.webViewListener?.decidesClose(url) != true
            ) {
                close(null)
            }
            return true
        }
        return WebViewUrlHandler.handleNonWebScheme(activity, url)
    }

    private fun onLoadFailed(failingUrl: String?, errorCode: Int, description: String?) {
        handleLoadError(
            failingUrl,
            errorCode,
            onReload = { webView?.reload() },
            onNotReload = {
                if (popupConfiguration.closeOnHttpError) {
                    close(
                        GamebaseError.newErrorWithAppendMessage(
                            DOMAIN,
                            WEBVIEW_HTTP_ERROR,
                            "Failed to load '$failingUrl' ($errorCode : $description)"
                        )
                    )
                }
            }
        )
    }

    private inner class PopupWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            handleUrl(request.url.toString())

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted($url)")
        }

        override fun onPageFinished(view: WebView, url: String?) {
            Logger.d(TAG, "onPageFinished($url)")
            popupConfiguration.customTimeoutJob?.cancel()
            if (popupConfiguration.showProgressOnLoading) {
                loadingOverlay.hide()
            }
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (request.isForMainFrame) {
                onLoadFailed(request.url.toString(), error.errorCode, error.description?.toString())
            }
        }

        override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
            if (request.isForMainFrame) {
                onLoadFailed(request.url.toString(), errorResponse.statusCode, errorResponse.reasonPhrase)
            }
        }
    }

    companion object {
        private const val TAG = "GamebasePopupWebView"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebasePopupWebView"
        /** The page could not be loaded. */
        const val WEBVIEW_HTTP_ERROR = 7003
    }
}
