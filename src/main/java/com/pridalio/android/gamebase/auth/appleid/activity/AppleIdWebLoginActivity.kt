/*
 * Runs a web login page in a WebView and turns its arrival at the redirect URI into the activity's
 * result. onCreate reads the page URL and the redirect URI from the starting intent, shows a
 * loading indicator and loads the page. Every navigation and page start passes through
 * handleRedirect, which copies the query's code, session and error into a result intent and
 * finishes with RESULT_OK. Clearing the redirectUri field after the first match makes later checks
 * return false, so the result is set once. Missing extras or going back end the activity with
 * RESULT_CANCELED.
 */
package com.pridalio.android.gamebase.auth.appleid.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.pridalio.android.gamebase.auth.WebAuthProvider
import com.pridalio.android.gamebase.auth.appleid.view.LoadingIndicatorFactory

/**
 * Shows the Sign in with Apple web login page. When the page loads the redirect URI, the query's
 * `code`, `session` and `error` become the result (RESULT_OK); going back cancels.
 */
class AppleIdWebLoginActivity : Activity() {

    private var webView: WebView? = null
    private var redirectUri: String? = null
    private val loadingIndicator = LoadingIndicatorFactory()
    private var loading = false

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val url = intent.getStringExtra(WebAuthProvider.EXTRA_URL)
        redirectUri = intent.getStringExtra(WebAuthProvider.EXTRA_REDIRECT_URI)
        // Without either extra there is nothing to load or to match against, so the caller gets a
        // cancel instead of a page that could never finish.
        if (url == null || redirectUri == null) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }

        val view = WebView(this)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return handleRedirect(request.url)
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return handleRedirect(Uri.parse(url))
            }

            // Catches a load of the redirect URI that did not pass through
            // shouldOverrideUrlLoading, and stops the WebView from requesting that URI itself.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                if (handleRedirect(Uri.parse(url))) {
                    view.stopLoading()
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                hideLoading()
            }
        }
        webView = view
        setContentView(view)

        // The flag makes hideLoading hide the indicator only once, whether the first page finish
        // or onDestroy comes first.
        loading = true
        loadingIndicator.show(this)
        view.loadUrl(url)
    }

    /**
     * Ends the activity with the web login's result when [uri] is the redirect URI.
     */
    private fun handleRedirect(uri: Uri): Boolean {
        val redirect = redirectUri ?: return false
        // This is a prefix test, so the redirect URI followed by a query such as
        // ?code=abc&session=s1 matches and yields the extras authorization_code=abc and
        // session=s1.
        if (!uri.toString().startsWith(redirect)) {
            return false
        }
        val result = Intent()
        uri.getQueryParameter("code")?.let { result.putExtra(WebAuthProvider.EXTRA_AUTHORIZATION_CODE, it) }
        uri.getQueryParameter("session")?.let { result.putExtra(WebAuthProvider.EXTRA_SESSION, it) }
        uri.getQueryParameter("error")?.let { result.putExtra(WebAuthProvider.EXTRA_ERROR, it) }
        // Cleared before finishing so that another callback for the same URL returns false and
        // does not set the result a second time.
        redirectUri = null
        setResult(RESULT_OK, result)
        finish()
        return true
    }

    private fun hideLoading() {
        if (loading) {
            loading = false
            loadingIndicator.hide()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onDestroy() {
        hideLoading()
        // Destroys the WebView together with the activity, and nulls the field so the activity
        // drops its reference.
        webView?.destroy()
        webView = null
        super.onDestroy()
    }
}
