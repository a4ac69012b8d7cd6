/*
 * Builds the configurations for opening an image notice as a popup web view, and handles clicks on
 * links inside it. createPopupConfiguration sizes the popup in dp and attaches the caller's
 * listener and timeout job. createWebViewConfiguration describes a popup-style web view with a
 * transparent background and no navigation or back button. openClickScheme sends a clicked address
 * either to a Gamebase web view or to an Android intent. notifyClick reports the click to the
 * session's event callback and, if asked, closes the notice.
 */
package com.pridalio.android.gamebase.imagenotice.webview

import android.app.Activity
import android.content.Intent
import android.graphics.Color

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenoticesupport.ImageNoticeSessions
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

import kotlinx.coroutines.Job

/**
 * GamebasePopupWebView 팝업 생성 및 클릭 처리 역할
 *
 */
internal object WebViewPopupLauncher {

    fun openClickScheme(activity: Activity, clickScheme: String, logTag: String) {
        val customUri = CustomUri(clickScheme)
        // The scheme comparison ignores case, so "HTTPS" also opens in a web view. Every other
        // scheme, including custom app schemes, goes to the intent branch.
        if (customUri.scheme().equals("https", true)
            || customUri.scheme().equals("http", true)
        ) {
            Gamebase.WebView.showWebView(
                activity,
                clickScheme,
                GamebaseWebViewConfiguration.newBuilder()
                    .setRenderOutsideSafeArea(true)
                    .build(),
                null,
                null,
                null
            )
        } else {
            try {
                // URI_INTENT_SCHEME accepts intent: URIs with extras as well as plain URIs. A
                // string that cannot be parsed, or that no activity handles, ends in the catch
                // block and is only logged.
                val intent: Intent = Intent.parseUri(clickScheme, Intent.URI_INTENT_SCHEME)
                activity.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w(
                    logTag,
                    "Can't start activity : $clickScheme\n${e.message}"
                )
            }
        }
    }

    fun createPopupConfiguration(
        widthDp: Int,
        heightDp: Int,
        webViewListener: GamebasePopupWebView.WebViewListener,
        webviewTimeoutJob: Job
    ): WebViewPopupConfiguration {
        // Besides the caller's close paths, the popup also closes itself on an HTTP error or on a
        // touch outside it.
        return WebViewPopupConfiguration.newBuilder()
            .setCalcRule(WebViewPopupConfiguration.CALC_RULE_FIT)
            .setWidthDp(widthDp)
            .setHeightDp(heightDp)
            .setDimmedBackgroundColor(Color.TRANSPARENT)
            .setWebViewListener(webViewListener)
            .setCloseOnHttpError(true)
            .setCloseOnTouchOutside(true)
            .setShowProgressOnLoading(true)
            .setCustomTimeoutJob(webviewTimeoutJob)
            .build()
    }

    fun createWebViewConfiguration(): GamebaseWebViewConfiguration {
        return GamebaseWebViewConfiguration.newBuilder()
            .setStyle(GamebaseWebViewConfiguration.STYLE_POPUP)
            .enableAutoCloseByCustomScheme(true)
            .setBackgroundColor(Color.TRANSPARENT)
            .setNavigationBarVisible(false)
            .setBackButtonVisible(false)
            .setRenderOutsideSafeArea(true)
            .build()
    }

    fun notifyClick(
        sessionId: Long,
        clickScheme: String,
        shouldClose: Boolean,
        closeImageNotice: (GamebaseException?) -> Unit
    ) {
        // The callback is looked up by session id. If none is registered, the click goes
        // unreported, but the notice still closes when shouldClose is true.
        ImageNoticeSessions.getEventCallback(sessionId)?.onCallback(clickScheme, null)
        if (shouldClose) {
            // A null argument signals a normal close with no error.
            closeImageNotice(null)
        }
    }
}
