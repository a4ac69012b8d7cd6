package com.pridalio.android.gamebase.webview

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.CoreProvider
import com.pridalio.android.gamebase.base.log.Logger

/**
 * URL decisions shared by [WebViewActivity] and [GamebasePopupWebView].
 */
internal object WebViewUrlHandler {
    private const val TAG = "WebViewUrlHandler"
    private val WEB_SCHEMES = setOf("http", "https", "about", "data", "javascript", "file")

    /** True when [url] starts with one of the caller's intercepted schemes. */
    fun isIntercepted(url: String, schemeList: List<String?>?): Boolean =
        schemeList?.any { !it.isNullOrEmpty() && url.startsWith(it) } ?: false

    /**
     * Handles a URL the web view cannot load itself: schemes the launching info ignores are
     * dropped, other non-web schemes are handed to Android as an intent URI.
     * Returns false when the web view should load the URL.
     */
    fun handleNonWebScheme(activity: Activity, url: String): Boolean {
        val scheme = CustomUri(url).scheme()?.lowercase() ?: return false
        if (scheme in WEB_SCHEMES) return false

        val ignoredSchemes = CoreProvider.getInstance().launchingInfo?.ignoredSchemes
        if (ignoredSchemes != null && ignoredSchemes.any { it.equals(scheme, true) }) {
            Logger.d(TAG, "Ignored scheme : $url")
            return true
        }
        try {
            activity.startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME))
        } catch (e: Exception) {
            Logger.w(TAG, "Can't start activity : $url\n${e.message}")
        }
        return true
    }
}
