/*
 * Decides whether a failed web view load should reload: the URL and its parsed authority must both
 * contain gamebase, and the error code must be -11 or the URL must end in .js or .css. onNotReload
 * runs whenever the reload branch is not completed, including when parsing throws.
 */
package com.pridalio.android.gamebase.browser

import android.net.Uri
import com.pridalio.android.gamebase.base.log.Logger

fun handleLoadError(
    failingUrl: String?,
    errorCode: Int,
    onReload: (() -> Unit)? = null,
    onNotReload: (() -> Unit)? = null
) {
    var isAbleToReloadWebView = false
    if (failingUrl != null && failingUrl.contains("gamebase")) {
        try {
            val uri: Uri? = Uri.parse(failingUrl)
            // E.g. a gamebase host failing on app.css reloads with any error code, but the same
            // host failing on a page with any code other than -11 does not.
            if (
                uri != null &&
                uri.authority!!.contains("gamebase") &&
                (errorCode == -11 || failingUrl.endsWith(".js") || failingUrl.endsWith(".css"))
            ) {
                Logger.w(
                    "GamebasePopupWebView",
                    "Failed to load '" + failingUrl + "'." + "\n" + "Reload web view."
                )
                onReload?.invoke()
                isAbleToReloadWebView = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.w(
                "GamebasePopupWebView",
                "Exception from parsing failing URL($failingUrl) : ${e.message}"
            )
        }
    }
    if (!isAbleToReloadWebView) {
        onNotReload?.invoke()
    }
}
