/*
 * Shows POPUP image notices as a queue. showImageNotice registers the callbacks and configuration
 * under a new session id, then queues the pages whose stored next show time has passed.
 * showNextPage gives the first page its own view, and that view's close result either shows the
 * next page or ends the session. Click and "don't show today" events reach onSchemeEvent as scheme
 * URLs, and finish ends the session at most once.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.repository.ImageNoticeRepository
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeView
import com.pridalio.android.gamebase.imagenotice.webview.ImageNoticeDisplay
import com.pridalio.android.gamebase.imagenotice.webview.WebViewPopupLauncher
import com.pridalio.android.gamebase.imagenoticesupport.ImageNoticeSessions

/**
 * Shows the POPUP image notices: one popup per page, one after another, skipping pages the user
 * asked not to see again yet. The session closes after the last page, on an error, or on
 * [handleError].
 */
internal class PopupImageNoticeManager : ImageNoticeDisplay {
    private val repository = ImageNoticeRepository()
    private val pages = ArrayDeque<ImageNoticeInfo.PageInfo>()
    private var sessionId: Long = 0L
    private var activity: Activity? = null
    private var imageNoticeInfo: ImageNoticeInfo? = null
    /**
     * Once set, late callbacks from a closed view can no longer show pages or close the session
     * again.
     */
    private var finished = false

    override fun showImageNotice(
        activity: Activity,
        noticeConfiguration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        onClose: GamebaseCallback,
        onEventCallback: GamebaseDataCallback<String>,
    ) {
        // The new id keys the callbacks, configuration and current view in ImageNoticeSessions;
        // every later lookup uses it.
        sessionId = ImageNoticeSessions.getSessionCounter().incrementAndGet()
        ImageNoticeSessions.registerCallbacks(sessionId, onClose, onEventCallback)
        ImageNoticeSessions.saveConfiguration(sessionId, noticeConfiguration)
        this.activity = activity
        this.imageNoticeInfo = imageNoticeInfo

        val now = System.currentTimeMillis()
        val nextShowTimes = repository.getNextShowTimes(ImageNoticeType.POPUP)
        // A page with no stored time counts as 0 and is shown; with now at 5000 ms, a page stored
        // at 6000 is skipped and one at 4000 is queued.
        imageNoticeInfo.pageList.orEmpty()
            .filter { (nextShowTimes[it.imageNoticeId] ?: 0L) <= now }
            .forEach { pages.addLast(it) }
        Logger.d(TAG, "showImageNotice() : ${pages.size} page(s) to show")
        showNextPage()
    }

    private fun showNextPage() {
        if (finished) return
        val currentActivity = activity
        val info = imageNoticeInfo
        // An empty queue, including one where every page was filtered out, ends the session with
        // no error.
        val page = pages.removeFirstOrNull()
        if (page == null || currentActivity == null || info == null) {
            finish(null)
            return
        }

        val (widthDp, heightDp) = ImageNoticeView.sizeDp(info, listOf(page))
        // A null exception on close moves on to the next page, while a non-null one ends the
        // session with that error.
        val view = ImageNoticeView(
            currentActivity,
            ImageNoticeView.buildHtml(info, listOf(page), page.imageNoticeId),
            widthDp,
            heightDp,
            ImageNoticeSessions.getConfiguration(sessionId).timeoutMillis,
            { url -> onSchemeEvent(currentActivity, info, url) },
            { exception -> if (exception != null) finish(exception) else showNextPage() }
        )
        ImageNoticeSessions.setCurrentImageNotice(sessionId, view)
        view.show()
    }

    private fun onSchemeEvent(activity: Activity, info: ImageNoticeInfo, url: String) {
        val (action, id) = ImageNoticeView.parseEvent(url)
        when (action) {
            ImageNoticeView.ACTION_CLICK -> {
                // Click ids that match no page are ignored.
                val page = info.pageList?.firstOrNull { it.imageNoticeId == id } ?: return
                handleClick(activity, page)
            }
            // "Don't show today" stores a next show time for the page id from the URL; without an
            // id nothing is saved.
            ImageNoticeView.ACTION_NEVER_SHOW_TODAY ->
                id?.let { ImageNoticeView.saveNextShowTime(repository, ImageNoticeType.POPUP, info, it) }
            else -> Logger.d(TAG, "closed by the user : $url")
        }
    }

    private fun handleClick(activity: Activity, page: ImageNoticeInfo.PageInfo) {
        val clickScheme = page.clickScheme
        if (clickScheme.isNullOrEmpty()) return
        when {
            // Types match case-insensitively, and any type other than these two does nothing.
            CLICK_TYPE_OPEN_URL.equals(page.clickType, true) ->
                WebViewPopupLauncher.openClickScheme(activity, clickScheme, TAG)
            // notifyClick gets the session's autoCloseByCustomScheme, and its completion ends the
            // session with whatever exception it passes.
            CLICK_TYPE_CUSTOM.equals(page.clickType, true) ->
                WebViewPopupLauncher.notifyClick(
                    sessionId,
                    clickScheme,
                    ImageNoticeSessions.getConfiguration(sessionId).autoCloseByCustomScheme
                ) { exception -> finish(exception) }
            else -> Unit
        }
    }

    override fun handleError(error: GamebaseException?) {
        finish(error)
    }

    private fun finish(error: GamebaseException?) {
        if (finished) return
        finished = true
        pages.clear()
        // The view is looked up before closeSession and closed afterwards with no error of its
        // own; the session's error goes only to closeSession.
        val view = ImageNoticeSessions.getCurrentImageNotice(sessionId)
        ImageNoticeSessions.closeSession(sessionId, error)
        view?.close(null)
    }

    companion object {
        private const val TAG = "PopupImageNoticeManager"
        const val CLICK_TYPE_OPEN_URL = "openURL"
        const val CLICK_TYPE_CUSTOM = "custom"
    }
}
