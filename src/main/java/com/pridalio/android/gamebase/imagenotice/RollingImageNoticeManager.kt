/*
 * Shows the ROLLING image notice as one view that holds every page. showImageNotice registers the
 * callbacks and configuration under a new session id, then either ends the session at once or
 * shows the view, and closing that view ends the session. Scheme URLs from the view are handled in
 * onSchemeEvent for clicks and "don't show today", and finish ends the session at most once.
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
 * Shows the ROLLING image notice: every page in one popup that rolls through them. "Don't show
 * today" applies to the whole rolling notice (its rollingImageNoticeId).
 */
internal class RollingImageNoticeManager : ImageNoticeDisplay {
    private val repository = ImageNoticeRepository()
    private var sessionId: Long = 0L
    private var finished = false

    override fun showImageNotice(
        activity: Activity,
        noticeConfiguration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        onClose: GamebaseCallback,
        onEventCallback: GamebaseDataCallback<String>,
    ) {
        sessionId = ImageNoticeSessions.getSessionCounter().incrementAndGet()
        ImageNoticeSessions.registerCallbacks(sessionId, onClose, onEventCallback)
        val configuration = ImageNoticeSessions.saveConfiguration(sessionId, noticeConfiguration)

        // A missing rollingImageNoticeId becomes 0, and a stored time defaults to 0, so a notice
        // that was never marked shows now.
        val rollingId = imageNoticeInfo.rollingImageNoticeId ?: 0L
        val pages = imageNoticeInfo.pageList.orEmpty()
        val nextShowTime = repository.getNextShowTime(ImageNoticeType.ROLLING, rollingId, 0L)
        // With no pages, or a next show time still ahead of now, the session ends with no error
        // and no view is built.
        if (pages.isEmpty() || nextShowTime > System.currentTimeMillis()) {
            Logger.d(TAG, "showImageNotice() : nothing to show")
            finish(null)
            return
        }

        val (widthDp, heightDp) = ImageNoticeView.sizeDp(imageNoticeInfo, pages)
        // The page HTML is keyed by rollingId rather than a page id, and unlike the popup manager,
        // closing this single view ends the whole session, normally when the exception is null.
        val view = ImageNoticeView(
            activity,
            ImageNoticeView.buildHtml(imageNoticeInfo, pages, rollingId),
            widthDp,
            heightDp,
            configuration.timeoutMillis,
            { url -> onSchemeEvent(activity, imageNoticeInfo, url) },
            { exception -> finish(exception) }
        )
        ImageNoticeSessions.setCurrentImageNotice(sessionId, view)
        view.show()
    }

    private fun onSchemeEvent(activity: Activity, info: ImageNoticeInfo, url: String) {
        val (action, id) = ImageNoticeView.parseEvent(url)
        when (action) {
            ImageNoticeView.ACTION_CLICK -> {
                // The click id must equal a page's imageNoticeId; unmatched ids and pages without
                // a click scheme are ignored.
                val page = info.pageList?.firstOrNull { it.imageNoticeId == id } ?: return
                val clickScheme = page.clickScheme
                if (clickScheme.isNullOrEmpty()) return
                when {
                    // The click rules match the popup manager's: types compare case-insensitively,
                    // openURL opens the scheme, and custom notifies with the session's auto-close
                    // setting and ends the session with the returned exception.
                    PopupImageNoticeManager.CLICK_TYPE_OPEN_URL.equals(page.clickType, true) ->
                        WebViewPopupLauncher.openClickScheme(activity, clickScheme, TAG)
                    PopupImageNoticeManager.CLICK_TYPE_CUSTOM.equals(page.clickType, true) ->
                        WebViewPopupLauncher.notifyClick(
                            sessionId,
                            clickScheme,
                            ImageNoticeSessions.getConfiguration(sessionId).autoCloseByCustomScheme
                        ) { exception -> finish(exception) }
                    else -> Unit
                }
            }
            // The saved time uses the id parsed from the event URL; a URL without one saves
            // nothing.
            ImageNoticeView.ACTION_NEVER_SHOW_TODAY ->
                id?.let { ImageNoticeView.saveNextShowTime(repository, ImageNoticeType.ROLLING, info, it) }
            else -> Logger.d(TAG, "closed by the user : $url")
        }
    }

    override fun handleError(error: GamebaseException?) {
        finish(error)
    }

    private fun finish(error: GamebaseException?) {
        // A second call, such as handleError after the view already closed, returns here instead
        // of closing the session twice.
        if (finished) return
        finished = true
        val view = ImageNoticeSessions.getCurrentImageNotice(sessionId)
        ImageNoticeSessions.closeSession(sessionId, error)
        view?.close(null)
    }

    companion object {
        private const val TAG = "RollingImageNoticeManager"
    }
}
