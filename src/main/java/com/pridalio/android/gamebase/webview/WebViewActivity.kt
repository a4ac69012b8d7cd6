/*
 * Runs a full-screen web page for the SDK. The launcher stores callbacks in a static pending
 * session through setCallbacks and then starts the activity; onCreate takes that session over,
 * reads its other settings from the intent through BrowserIntent, builds the navigation bar and
 * web view, and loads the page. Navigations pass through handleUrl, which sends URLs with an
 * intercepted scheme to the session's event callback and hands other non-web schemes to
 * WebViewUrlHandler. File inputs create an uploader per chooser request, and chooser, camera and
 * permission results return through onActivityResult to that uploader. A weak reference to the
 * running instance lets closeCurrent finish it from any thread.
 */
package com.pridalio.android.gamebase.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.TextView
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.browser.BrowserIntent
import com.pridalio.android.gamebase.browser.applyDisplayCutoutMode
import com.pridalio.android.gamebase.browser.buildRenderGoneInfo
import com.pridalio.android.gamebase.browser.handleLoadError
import com.pridalio.android.gamebase.browser.showPermissionDialog
import com.pridalio.android.gamebase.reportInternal
import com.pridalio.android.gamebase.upload.FileUploaderFactory
import com.pridalio.android.gamebase.upload.PermissionLauncher
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import java.lang.ref.WeakReference

/**
 * The SDK's full-screen web view. It reads its settings from the [BrowserIntent] extras, shows a
 * navigation bar with title, back and close buttons, intercepts the caller's schemes and handles
 * file inputs through the uploaders.
 */
class WebViewActivity : Activity() {

    /** Called once a file chooser session has answered the page. */
    interface UploadListener {
        fun onUploadFinished()
    }

    /** Called when a permission or device feature the upload needs is missing. */
    interface PermissionErrorListener {
        fun onPermissionError(permission: String)
    }

    /**
     * Holds the callbacks and schemes that setCallbacks hands to the next instance. Each activity
     * keeps its own reference, so a later setCallbacks call does not change the callbacks of a
     * view that is already open.
     */
    private class Session(
        val onCloseCallback: GamebaseCallback?,
        val schemeList: List<String?>?,
        val onEventCallback: GamebaseDataCallback<String>?
    )

    private lateinit var browserIntent: BrowserIntent
    private var session: Session? = null
    private var webView: WebView? = null
    private var titleView: TextView? = null
    private var uploader: FileUploader? = null
    /**
     * The page's pending file chooser answer. The web view expects each callback to be answered,
     * so it is answered with null before being replaced or on destroy. It is cleared once the
     * uploader reports that it has answered.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    private val uploadListener = object : UploadListener {
        override fun onUploadFinished() {
            filePathCallback = null
        }
    }

    private val permissionErrorListener = object : PermissionErrorListener {
        override fun onPermissionError(permission: String) {
            showPermissionDialog(this@WebViewActivity, permission)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        browserIntent = BrowserIntent(intent)
        // The pending session is used up here, so an activity started without a fresh setCallbacks
        // call runs with no callbacks and no session schemes.
        session = pendingSession
        pendingSession = null
        // Only a weak reference is kept, so the static field does not keep a destroyed activity in
        // memory.
        current = WeakReference(this)
        Logger.d(TAG, "onCreate(${browserIntent.url}, pageTypeCode : ${browserIntent.pageTypeCode})")

        // Android throws if a window feature is requested after setContentView, so this must run
        // before the layout is set below.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The current orientation is passed as the fallback, so the orientation stays unchanged
        // when the intent names none.
        requestedOrientation = browserIntent.getScreenOrientation(requestedOrientation)
        // The style extra is absent when the caller gave no configuration, and the activity then
        // falls back to the browser style.
        val style = intent.getIntExtra(EXTRA_STYLE, GamebaseWebViewConfiguration.STYLE_BROWSER)
        applyDisplayCutoutMode(
            style == GamebaseWebViewConfiguration.STYLE_BROWSER,
            browserIntent.isRenderOutsideSafeArea,
            window
        )
        setContentView(browserIntent.getLayoutResourceId(R.layout.gamebase_webview_activity))

        setUpNavigationBar()
        setUpWebView()
        load()
    }

    private fun setUpNavigationBar() {
        // Layouts without a navigation bar skip the whole setup and leave titleView null, so
        // onReceivedTitle has nothing to update.
        val navigationBar = findViewById<View>(R.id.gamebase_webview_navigation_bar) ?: return
        if (!browserIntent.isNavigationBarVisible) {
            navigationBar.visibility = View.GONE
            return
        }
        navigationBar.setBackgroundColor(
            browserIntent.getNavigationBarColor(resources.getColor(R.color.gamebase_webview_navigation_bar_color))
        )
        navigationBar.layoutParams?.height = browserIntent.getNavigationBarHeight(
            resources.getDimensionPixelSize(R.dimen.gamebase_webview_navigation_bar_height)
        )

        findViewById<ImageButton>(R.id.gamebase_webview_back_button)?.let { backButton ->
            backButton.setImageResource(browserIntent.backButtonImageResource)
            // INVISIBLE hides the button but keeps its space in the layout.
            backButton.visibility = if (browserIntent.isBackButtonVisible(true)) View.VISIBLE else View.INVISIBLE
            backButton.setOnClickListener { goBackOrClose() }
        }

        findViewById<ImageButton>(R.id.gamebase_webview_close_button)?.let { closeButton ->
            closeButton.setImageResource(browserIntent.closeButtonImageResource)
            closeButton.setOnClickListener { finish() }
        }

        titleView = findViewById(R.id.gamebase_webview_title)
        // A fixed title from the intent wins. With no fixed title the text starts empty, and the
        // page's own title fills it in later through onReceivedTitle.
        titleView?.text = browserIntent.titleText ?: ""
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setUpWebView() {
        val view = findViewById<WebView>(R.id.gamebase_webview) ?: return
        webView = view
        view.setBackgroundColor(browserIntent.backgroundColor)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        if (browserIntent.isFixedFontSize) {
            // Fixing text zoom at 100 percent stops the system font size setting from scaling the
            // page.
            view.settings.textZoom = 100
        }
        if (browserIntent.isGamebaseDebugMode) {
            // This switch is process-wide, so every WebView in the app becomes debuggable, not
            // only this one.
            WebView.setWebContentsDebuggingEnabled(true)
        }
        // The clients are set before load() runs, so redirects and link taps on the first page go
        // through handleUrl and its errors go through handleLoadError.
        view.webViewClient = BrowserWebViewClient()
        view.webChromeClient = BrowserChromeClient()
    }

    private fun load() {
        val html = browserIntent.htmlString
        val url = browserIntent.url
        when {
            // HTML text takes precedence over the URL. In that case the URL serves only as the
            // base for relative links and may be null; with neither given, the activity closes at
            // once.
            html != null -> webView?.loadDataWithBaseURL(url, html, "text/html", "utf-8", null)
            url != null -> webView?.loadUrl(url)
            else -> {
                Logger.w(TAG, "Neither url nor html string is given.")
                finish()
            }
        }
    }

    private fun goBackOrClose() {
        val view = webView
        // Back walks the page history first. On the first page, or after the render process is
        // gone and webView is null, it closes the activity instead.
        if (view != null && view.canGoBack()) view.goBack() else finish()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Only GO_BACK_OR_CLOSE has a branch and super is not called, so for any other action the
        // back key does nothing.
        when (browserIntent.backKeyAction) {
            BackPressAction.GO_BACK_OR_CLOSE -> goBackOrClose()
        }
    }

    @Suppress("DEPRECATION")
    private fun interceptedSchemes(): List<String?> =
        (session?.schemeList ?: emptyList()) + (browserIntent.webProtocols?.schemes ?: emptyList())

    private fun handleUrl(url: String): Boolean {
        // An intercepted URL is never loaded: returning true keeps the web view on its page even
        // when auto-close is off.
        if (WebViewUrlHandler.isIntercepted(url, interceptedSchemes())) {
            session?.onEventCallback?.onCallback(url, null)
            if (browserIntent.isAutoCloseByCustomScheme) {
                finish()
            }
            return true
        }
        // For http, https and the other web schemes this returns false and the web view loads the
        // URL itself. Other schemes are either dropped or handed to Android, and the returned true
        // stops the load.
        return WebViewUrlHandler.handleNonWebScheme(this, url)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The pending callback goes along with the result so the uploader can answer the page.
            // With no uploader the result is dropped.
            REQUEST_CODE_FILE_CHOOSER, REQUEST_CODE_CAMERA ->
                uploader?.onActivityResult(requestCode, resultCode, data, filePathCallback)
            PermissionLauncher.DEFAULT_REQUEST_CODE -> {
                // A missing extra becomes an empty array, so the uploader then sees no grants.
                val permissions =
                    data?.getStringArrayExtra(SimplePermissionsActivity.EXTRA_PERMISSIONS) ?: emptyArray()
                val grantResults =
                    data?.getIntArrayExtra(SimplePermissionsActivity.EXTRA_GRANT_RESULTS) ?: IntArray(0)
                uploader?.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
            }
        }
    }

    override fun onDestroy() {
        // A newer instance may already have replaced the reference, so the field is cleared only
        // while it still points here.
        if (current?.get() === this) {
            current = null
        }
        // A chooser still open gets a null answer, so the page's file input is released.
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        uploader?.onDismiss(applicationContext)
        webView?.destroy()
        webView = null
        super.onDestroy()
        // Only a finishing activity reports closing, so a recreate for a configuration change does
        // not call the close callback. Clearing the session stops that callback from running
        // twice.
        if (isFinishing) {
            session?.onCloseCallback?.onCallback(null)
            session = null
        }
    }

    private inner class BrowserWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
            handleUrl(request.url.toString())

        @Deprecated("Deprecated in Java")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = handleUrl(url)

        override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
            Logger.d(TAG, "onPageStarted($url)")
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            // Sub-resources count too: the reload rule covers the page's .js and .css files.
            handleLoadError(request.url.toString(), error.errorCode, onReload = { view.reload() })
        }

        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            // The detailed info is built only on API 26 and later; below that the report carries
            // null.
            val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) buildRenderGoneInfo(view, detail) else null
            Logger.w(TAG, "onRenderProcessGone : $info")
            reportInternal("GamebaseWebView.onRenderProcessGone", "The web view's render process is gone.", null, info)
            // webView is cleared first so onDestroy does not destroy a view whose renderer is
            // gone. Returning true tells Android the crash was handled, so the app process is not
            // killed.
            webView = null
            finish()
            return true
        }
    }

    private inner class BrowserChromeClient : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String?) {
            if (browserIntent.titleText == null) {
                titleView?.text = title ?: ""
            }
        }

        override fun onShowFileChooser(
            view: WebView,
            callback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Any chooser still waiting is answered with null before the new request replaces it.
            filePathCallback?.onReceiveValue(null)
            val newUploader = try {
                FileUploaderFactory.createUploader(
                    this@WebViewActivity,
                    fileChooserParams,
                    uploadListener,
                    permissionErrorListener
                )
            } catch (e: Exception) {
                Logger.w(TAG, "Can't create the file uploader : ${e.message}")
                filePathCallback = null
                // Returning false tells the web view this callback will not be invoked.
                return false
            }
            // Both the uploader and the callback are stored before the chooser opens, because its
            // result arrives later through onActivityResult.
            uploader = newUploader
            filePathCallback = callback
            newUploader.onShowFileChooser(this@WebViewActivity, callback, fileChooserParams)
            return true
        }
    }

    companion object {
        private const val TAG = "GamebaseWebViewActivity"
        /** Extra holding the [GamebaseWebViewConfiguration] style. */
        const val EXTRA_STYLE = "style"
        internal const val REQUEST_CODE_FILE_CHOOSER = 38601
        internal const val REQUEST_CODE_CAMERA = 38602

        /**
         * Written by setCallbacks and read once by the next onCreate; it is static, so it bridges
         * the caller and the activity it starts.
         */
        private var pendingSession: Session? = null
        private var current: WeakReference<WebViewActivity>? = null

        /**
         * Sets the callbacks and schemes the next started WebViewActivity uses.
         */
        @JvmStatic
        fun setCallbacks(
            onCloseCallback: GamebaseCallback?,
            schemeList: List<String?>?,
            onEventCallback: GamebaseDataCallback<String>?
        ) {
            pendingSession = Session(onCloseCallback, schemeList, onEventCallback)
        }

        /** Closes the WebViewActivity on screen, if any. */
        @JvmStatic
        fun closeCurrent() {
            // finish runs on the UI thread because the caller may be on any thread. With no live
            // instance, nothing happens.
            current?.get()?.let { activity -> activity.runOnUiThread { activity.finish() } }
        }
    }
}
