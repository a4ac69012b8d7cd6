package com.pridalio.android.gamebase.guest

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

/**
 * [AuthProviderProfile] 를 구현하는 Guest 사용자 프로파일 클래스이다.
 *
 * @param mUserId 사용자 ID
 */
internal class GuestProfile(private val mUserId: String?) : AuthProviderProfile() {

    override fun getUserId(): String? = mUserId

    init {
        // Stored under "userID" (capital D), even when the id is null.
        put("userID", mUserId)
    }
}
