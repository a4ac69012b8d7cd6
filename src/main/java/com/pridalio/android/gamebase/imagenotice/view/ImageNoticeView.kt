package com.pridalio.android.gamebase.imagenotice.view

import android.app.Activity
import android.net.Uri
import android.util.Base64
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.WebViewStatic
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.coroutine.CoroutineHelper
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.repository.ImageNoticeRepository
import com.pridalio.android.gamebase.imagenotice.webview.WebViewPopupLauncher
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

/**
 * One image notice popup on screen: a popup web view showing the notice page built from the
 * server's image notice info. Clicks in the page arrive as "gamebase://imagenotice/..." schemes.
 */
class ImageNoticeView internal constructor(
    private val activity: Activity,
    private val html: String,
    private val widthDp: Int,
    private val heightDp: Int,
    private val timeoutMillis: Long,
    private val onSchemeEvent: (String) -> Unit,
    private val onClosed: (GamebaseException?) -> Unit
) {
    /**
     * Set by onShown; until then close() has no popup to close and reports the close itself.
     */
    private var popup: GamebasePopupWebView? = null
    /**
     * Set by notifyClosed and read in onShown, so a popup that appears after a timeout or an early
     * close is closed at once.
     */
    private var closed = false

    /**
     * Starts the timeout first, so the job already exists when it is handed to the popup
     * configuration and cancelled in the close callback.
     */
    fun show() {
        // After timeoutMillis with no close callback to cancel it, the notice closes with
        // WEBVIEW_TIMEOUT; for example, a 5000 ms timeout with the page still loading at 5000 ms
        // ends with that error in onClosed.
        val timeoutJob = CoroutineHelper.launch(Dispatchers.Default) {
            delay(timeoutMillis)
            close(
                GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    WEBVIEW_TIMEOUT,
                    "The image notice was not loaded in $timeoutMillis ms."
                )
            )
        }
        val listener = object : GamebasePopupWebView.WebViewListener {
            override fun onShown(popupWebView: GamebasePopupWebView) {
                popup = popupWebView
                // Closed before the popup came up: it goes away at once.
                if (closed) popupWebView.close(null)
            }

            // A click closes the notices only as the image notice manager decides.
            override fun decidesClose(url: String): Boolean = parseEvent(url).first == ACTION_CLICK
        }
        // The HTML goes in as a data URL, and SCHEME_PREFIX is passed as the scheme list. The data
        // callback forwards each non-null URL it receives to onSchemeEvent.
        WebViewStatic.showWebViewWithPopup(
            activity,
            toDataUrl(html),
            WebViewPopupLauncher.createWebViewConfiguration(),
            WebViewPopupLauncher.createPopupConfiguration(widthDp, heightDp, listener, timeoutJob),
            BackPressAction.GO_BACK_OR_CLOSE,
            GamebaseCallback { exception ->
                timeoutJob.cancel()
                // The timeout is cancelled first so it cannot fire after the popup has gone;
                // notifyClosed then passes the exception (null on a plain close) to onClosed
                // unless that was already done.
                notifyClosed(exception)
            },
            mutableListOf(SCHEME_PREFIX),
            GamebaseDataCallback<String> { url, _ -> url?.let(onSchemeEvent) }
        )
    }

    /**
     * Closes the popup; [error] (null for a plain close) reaches onClosed once.
     */
    fun close(error: GamebaseException?) {
        // A local copy, so the null check and the call see the same popup.
        val shown = popup
        // With no popup yet, onClosed is called here; when onShown arrives later, it sees closed
        // and closes the popup with no error.
        if (shown != null) shown.close(error) else notifyClosed(error)
    }

    private fun notifyClosed(error: GamebaseException?) {
        // Stops a second report, e.g. when the timeout fires and then the popup's close callback
        // also arrives.
        if (closed) return
        closed = true
        onClosed(error)
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseImageNotice"
        /** The notice page did not load in time. */
        const val WEBVIEW_TIMEOUT = 7002
        /**
         * Prefix of every link in the built page and the scheme filter passed to the web view;
         * parseEvent reads the part after it.
         */
        const val SCHEME_PREFIX = "gamebase://imagenotice"
        const val ACTION_CLICK = "click"
        const val ACTION_NEVER_SHOW_TODAY = "nevershowtoday"
        const val ACTION_CLOSE = "close"
        /**
         * Used when the notice info gives a footer height of 0 or less.
         */
        private const val DEFAULT_FOOTER_HEIGHT_DP = 40
        /**
         * Interval of the page's rolling script, in milliseconds.
         */
        private const val ROLLING_INTERVAL_MILLIS = 3000
        /**
         * 86,400,000 ms, the fallback wait before a notice may show again.
         */
        private const val ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L

        /**
         * NO_WRAP keeps the base64 on one line, so the URL has no line breaks. A data URL gives
         * the page no base address, which is why buildHtml joins relative image paths to the
         * notice address.
         */
        private fun toDataUrl(html: String): String =
            "data:text/html;charset=utf-8;base64," +
                Base64.encodeToString(html.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)

        /** The action ("click", "nevershowtoday", "close") and notice id of a page scheme. */
        fun parseEvent(url: String): Pair<String?, Long?> {
            val uri = Uri.parse(url)
            return Pair(uri.path?.trimStart('/'), uri.getQueryParameter("id")?.toLongOrNull())
        }

        /**
         * A footerHeight of 0 or less becomes 40, e.g. 0 gives 40 and 56 stays 56.
         */
        fun footerHeightDp(info: ImageNoticeInfo): Int =
            if (info.footerHeight > 0) info.footerHeight else DEFAULT_FOOTER_HEIGHT_DP

        /**
         * Popup size in dp: the largest image among [pages] plus the footer; 0 x 0 (whole
         * screen) when no page gives its image size.
         */
        fun sizeDp(info: ImageNoticeInfo, pages: List<ImageNoticeInfo.PageInfo>): Pair<Int, Int> {
            // Each dimension takes its own maximum, so pages of 300x400 and 320x380 give 320 wide
            // and 400 high. Pages without image info count as 0, and an empty list gives 0.
            val width = pages.maxOfOrNull { it.imageInfo?.width ?: 0 } ?: 0
            val height = pages.maxOfOrNull { it.imageInfo?.height ?: 0 } ?: 0
            // If either side is unknown there is no size, and the result is the whole-screen 0 x
            // 0.
            if (width <= 0 || height <= 0) return Pair(0, 0)
            // The footer goes below the images, so 320x400 with a 40 dp footer gives 320 x 440.
            return Pair(width, height + footerHeightDp(info))
        }

        /**
         * Stores when the notice [id] may show again: the server's next popup time, or a day
         * from now. Times already passed are dropped.
         */
        internal fun saveNextShowTime(
            repository: ImageNoticeRepository,
            type: ImageNoticeType,
            info: ImageNoticeInfo,
            id: Long
        ) {
            val now = System.currentTimeMillis()
            // A server time still in the future is used; a missing or past one becomes now plus
            // one day.
            val next = info.nextPopupTimeMillis?.takeIf { it > now } ?: (now + ONE_DAY_MILLIS)
            // Entries whose time has passed are pruned on each save, so the stored map holds only
            // notices that are still hidden.
            val map = repository.getNextShowTimes(type).filterValues { it > now }.toMutableMap()
            // A repeated id replaces its earlier time.
            map[id] = next
            repository.updateNextShowTimes(type, map)
        }

        /**
         * The notice page: the pages' images (rolling every few seconds when there are several),
         * each a link to its click scheme, and a footer with "don't show today" and "close".
         */
        fun buildHtml(info: ImageNoticeInfo, pages: List<ImageNoticeInfo.PageInfo>, neverShowId: Long): String {
            val footer = footerHeightDp(info)
            // The theme match ignores case, so "dark" and "Dark" both give the dark footer; any
            // other value, or null, gives the light one.
            val dark = "DARK".equals(info.theme, true)
            val footerBackground = if (dark) "#222222" else "#FFFFFF"
            val footerText = if (dark) "#FFFFFF" else "#222222"
            val neverShowText = localized("gamebase_image_notice_do_not_show_today", "Don't show again today")
            val closeText = localized("gamebase_image_notice_close", "Close")

            val pageHtml = StringBuilder()
            // Only the first page starts visible; the script then moves the "on" class through the
            // others.
            pages.forEachIndexed { index, page ->
                val className = if (index == 0) "page on" else "page"
                // Each image is wrapped in a click link carrying its own notice id, so parseEvent
                // can tell which page was tapped.
                pageHtml.append("<a class=\"").append(className).append("\" href=\"")
                    .append(SCHEME_PREFIX).append('/').append(ACTION_CLICK).append("?id=").append(page.imageNoticeId)
                    .append("\"><img src=\"").append(escape(resolveImageUrl(info.address, page.path)))
                    .append("\"></a>")
            }

            // The pages box ends the footer height above the bottom, so images never sit under the
            // footer. The script does nothing for fewer than two pages and otherwise wraps round,
            // e.g. with 3 pages i goes 0, 1, 2, 0 every 3000 ms.
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
                "<style>html,body{margin:0;padding:0;width:100%;height:100%;overflow:hidden;background:transparent;}" +
                "#pages{position:absolute;top:0;left:0;right:0;bottom:${footer}px;}" +
                ".page{display:none;width:100%;height:100%;}.page.on{display:block;}" +
                ".page img{width:100%;height:100%;object-fit:contain;}" +
                "#footer{position:absolute;left:0;right:0;bottom:0;height:${footer}px;display:flex;" +
                "align-items:center;justify-content:space-between;padding:0 12px;box-sizing:border-box;" +
                "background:$footerBackground;font-family:sans-serif;font-size:14px;}" +
                "#footer a{color:$footerText;text-decoration:none;}</style></head><body>" +
                "<div id=\"pages\">$pageHtml</div>" +
                "<div id=\"footer\"><a id=\"never\" href=\"$SCHEME_PREFIX/$ACTION_NEVER_SHOW_TODAY?id=$neverShowId\">" +
                escape(neverShowText) + "</a><a id=\"close\" href=\"$SCHEME_PREFIX/$ACTION_CLOSE\">" +
                escape(closeText) + "</a></div>" +
                "<script>(function(){var p=document.querySelectorAll('.page');if(p.length<2)return;var i=0;" +
                "setInterval(function(){p[i].className='page';i=(i+1)%p.length;p[i].className='page on';}," +
                "$ROLLING_INTERVAL_MILLIS);})();</script></body></html>"
        }

        private fun localized(key: String, fallback: String): String {
            val value: String? = GamebaseSystemInfo.getInstance().gamebaseLanguage.getLocalizedStringValue(key)
            // getLocalizedStringValue returns the key itself when no language has the string, so a
            // key result, like an empty one, makes the English fallback given here be used.
            return if (value.isNullOrEmpty() || value == key) fallback else value
        }

        /** A page path relative to the notice address is joined to it; absolute ones stay. */
        private fun resolveImageUrl(address: String?, path: String?): String {
            // A null path becomes empty.
            val imagePath = path ?: ""
            // With no address, or with a path whose CustomUri scheme is set, the path is used as
            // it stands.
            if (address.isNullOrEmpty() || CustomUri(imagePath).scheme() != null) return imagePath
            // Slashes are trimmed on both sides of the join so exactly one separates the parts,
            // e.g. "base/" and "/a.png" give "base/a.png".
            return address.trimEnd('/') + "/" + imagePath.trimStart('/')
        }

        /**
         * Ampersands are replaced first; if done later, they would turn the "&lt;" just produced
         * into "&amp;lt;".
         */
        private fun escape(text: String): String =
            text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;")
    }
}
