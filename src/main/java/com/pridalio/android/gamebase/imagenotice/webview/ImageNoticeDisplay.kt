package com.pridalio.android.gamebase.imagenotice.webview

import android.app.Activity

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

/**
 * 이미지 공지 UI 렌더링 인터페이스.
 */
interface ImageNoticeDisplay {
    /**
     * 이미지 공지 UI를 표시합니다.
     *
     * @param activity 현재 Activity
     * @param noticeConfiguration 공지 설정 정보
     * @param imageNoticeInfo 표시할 이미지 공지 정보
     * @param onClose 공지 닫힘 시 호출될 콜백
     * @param onEventCallback 공지 내부 인터랙션 이벤트를 처리할 콜백
     */
    fun showImageNotice(
        activity: Activity,
        noticeConfiguration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        onClose: GamebaseCallback,
        onEventCallback: GamebaseDataCallback<String>,
    )

    /**
     * 발생한 에러를 처리합니다.
     *
     * @param error 발생한 에러 정보
     */
    fun handleError(error: GamebaseException?)
}
