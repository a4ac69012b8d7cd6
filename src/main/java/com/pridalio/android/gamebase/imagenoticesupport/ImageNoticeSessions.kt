/*
 * Keeps per-session image notice state in four maps keyed by session index: configuration, close
 * callback, event callback and current view. Callers register state under an index, and
 * closeSession fires the close callback and then clears that index from every map. The
 * AtomicReferences are never swapped, because their maps are changed in place, and the session
 * counter is only read or replaced here.
 */
package com.pridalio.android.gamebase.imagenoticesupport

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeView
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

object ImageNoticeSessions {
    /** 세션 인덱스 채번용 Counter */
    private var sessionCounter = AtomicLong(0L)
    /** 세션별 설정 */
    private val configurationMap =
        AtomicReference<MutableMap<Long, ImageNoticeConfiguration>>(mutableMapOf())
    /** 세션별 close 콜백 */
    private val closeCallbackMap =
        AtomicReference<MutableMap<Long, GamebaseCallback>>(mutableMapOf())
    /** 세션별 event 콜백 */
    private val eventCallbackMap =
        AtomicReference<MutableMap<Long, GamebaseDataCallback<String>>>(mutableMapOf())
    /** 세션별 현재 뷰 저장 */
    private val currentImageNoticeMap =
        AtomicReference<MutableMap<Long, ImageNoticeView>>(mutableMapOf())

    fun getSessionCounter(): AtomicLong = sessionCounter
    /**
     * Replaces the counter object, so a holder of the old AtomicLong no longer shares numbering
     * with new callers.
     */
    fun setSessionCounter(counter: AtomicLong) {
        sessionCounter = counter
    }

    fun getEventCallback(sessionIndex: Long): GamebaseDataCallback<String>? =
        eventCallbackMap.get()[sessionIndex]

    /**
     * Returns the live map rather than a copy, so later registrations and removals show through
     * it.
     */
    fun getCloseCallbackMap(): Map<Long, GamebaseCallback> =
        closeCallbackMap.get()

    fun getCurrentImageNotice(sessionIndex: Long): ImageNoticeView? =
        currentImageNoticeMap.get()[sessionIndex]

    fun setCurrentImageNotice(sessionIndex: Long, currentImageNotice: ImageNoticeView) {
        currentImageNoticeMap.get()[sessionIndex] = currentImageNotice
    }

    /** null 입력 시 기본 설정으로 채워서 저장 */
    fun saveConfiguration(
        sessionIndex: Long,
        configuration: ImageNoticeConfiguration?
    ): ImageNoticeConfiguration {
        val conf = configuration ?: ImageNoticeConfiguration.newBuilder().build()
        configurationMap.get()[sessionIndex] = conf
        return conf
    }

    fun getConfiguration(sessionIndex: Long): ImageNoticeConfiguration {
        // A missing session gets a fresh default that is not stored, so each such call builds a
        // new configuration.
        return configurationMap.get()[sessionIndex]
            ?: ImageNoticeConfiguration.newBuilder().build()
    }

    fun registerCallbacks(
        sessionIndex: Long,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>
    ) {
        // Registering again under the same index overwrites both callbacks.
        closeCallbackMap.get()[sessionIndex] = closeCallback
        eventCallbackMap.get()[sessionIndex] = eventCallback
    }

    /**
     * 세션 정리 및 close 콜백 호출.
     */
    fun closeSession(sessionIndex: Long, gbException: GamebaseException? = null) {
        // The callback is removed before it is invoked, so a second close finds none; the other
        // maps are cleared afterwards, so the callback can still read this session's configuration
        // and view.
        val callback = closeCallbackMap.get().remove(sessionIndex)
        callback?.onCallback(gbException)
        eventCallbackMap.get().remove(sessionIndex)
        configurationMap.get().remove(sessionIndex)
        currentImageNoticeMap.get().remove(sessionIndex)
    }
}
