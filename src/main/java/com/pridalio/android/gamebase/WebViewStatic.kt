/*
 * Static web-view entry points that validate their inputs, store the activity on the CoreProvider
 * singleton, and forward to the provider's web-view handler. The three show functions form a chain
 * that fills in defaults until showWebViewWithPopup does the checks and the handoff. The defaults
 * are a back-press action of GO_BACK_OR_CLOSE and no popup configuration. When the provider has no
 * web-view handler, a call ends silently after any activity update, with no log and no callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.webkit.WebView
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

class WebViewStatic {
    companion object {
        private const val TAG = "GamebaseCoreWebViewStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper"

        @JvmStatic
        @CoreProvider.StaticApi
        fun closeWebView(activity: Activity?) {
            // Unlike closing image notices, the activity is required here; a null one is only
            // logged and the provider is left untouched.
            activity ?: run {
                Logger.w(TAG, "closeWebView() : activity should not be null!")
                return
            }

            val provider = CoreProvider.getInstance()
            provider.setActivity(activity)
            provider.getWebViewHandler()?.closeWebView(activity)
        }

        @JvmStatic
        @CoreProvider.StaticApi
        fun openWebBrowser(activity: Activity?, url: String?) {
            // The url is checked before the activity, so with both null only the url warning is
            // logged; neither failure reaches the caller beyond the log.
            if (url == null) {
                Logger.w(TAG, "openWebBrowser() : url should not be null!")
                return
            }
            if (activity == null) {
                Logger.w(TAG, "openWebBrowser() : activity should not be null!")
                return
            }

            val provider = CoreProvider.getInstance()
            provider.setActivity(activity)
            provider.getWebViewHandler()?.openWebBrowser(activity, url)
        }

        @JvmStatic
        @CoreProvider.StaticApi
        fun showWebView(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            onCloseCallback: GamebaseCallback? = null,
            schemeList: MutableList<String?>? = null,
            onEventCallback: GamebaseDataCallback<String>? = null
        ) {
            showWebViewWithBackPress(activity, url, configuration, BackPressAction.GO_BACK_OR_CLOSE, onCloseCallback, schemeList, onEventCallback)
        }

        @JvmStatic
        @CoreProvider.StaticApi
        fun showWebViewWithBackPress(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            onCloseCallback: GamebaseCallback? = null,
            schemeList: MutableList<String?>? = null,
            onEventCallback: GamebaseDataCallback<String>? = null
        ) {
            showWebViewWithPopup(activity, url, configuration, null, backPressAction, onCloseCallback, schemeList, onEventCallback)
        }

        @JvmStatic
        @CoreProvider.StaticApi
        fun showWebViewWithPopup(
            activity: Activity?,
            url: String?,
            configuration: GamebaseWebViewConfiguration? = null,
            popupConfig: WebViewPopupConfiguration? = null,
            backPressAction: BackPressAction = BackPressAction.GO_BACK_OR_CLOSE,
            onCloseCallback: GamebaseCallback? = null,
            schemeList: MutableList<String?>? = null,
            onEventCallback: GamebaseDataCallback<String>? = null
        ) {
            // The url check comes first, so a call missing both url and activity reports code 7001
            // with an IllegalArgumentException cause, never code 3.
            url ?: run {
                Logger.w(TAG, "showWebView() : url should not be null!")
                onCloseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        7001,
                        "showWebView() : url should not be null!",
                        IllegalArgumentException("url is null")
                    )
                )
                return
            }

            // The log and error text name showWebView even when another function in the chain was
            // called, since all three end here.
            activity ?: run {
                Logger.w(TAG, "showWebView() : activity should not be null!")
                onCloseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        3,
                        "showWebView() : activity should not be null!",
                        IllegalArgumentException("activity is null")
                    )
                )
                return
            }

            val provider = CoreProvider.getInstance()
            provider.setActivity(activity)
            // Passes popupConfig as given; it is null whenever the call entered through
            // showWebView or showWebViewWithBackPress.
            provider.getWebViewHandler()?.showWebView(activity, url, configuration, popupConfig, backPressAction, onCloseCallback, schemeList, onEventCallback)
        }

        /**
         * Unlike the other functions, nothing is validated or stored here: a null view or url goes
         * straight to the handler, and the provider's activity is not updated.
         */
        @JvmStatic
        fun loadUrl(
            view: WebView?,
            url: String?
        ) {
            val provider = CoreProvider.getInstance()
            provider.getWebViewHandler()?.loadUrl(view, url)
        }
    }
}
