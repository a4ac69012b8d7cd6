package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.protocol.ApiRequest
import org.json.JSONObject

/**
 * Terms 를 변경하기 위해 호출하는 Api 정보를 담고 있는 클래스
 *
 * @param termsSeq 약관의 seq 번호
 * @param userId 사용자 ID
 * @param payload 요청에 그대로 추가되는 약관 항목 정보
 */
internal class TermsUpdateRequest(termsSeq: Int,
                                  userId: String,
                                  payload: JSONObject)
    : ApiRequest(CATEGORY, API, GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId, Gamebase.getAccessToken(), CHANNEL) {

    init {
        putParameter(TERMS_SEQ, termsSeq)
        putParameter(USER_ID, userId)

        // Every top-level payload key is copied into the payload unchanged, apart from the
        // termsSeq and userId parameters. An empty payload adds nothing.
        for (key in payload.keys()) {
            putPayload(key, payload[key])
        }
    }

    companion object {
        private const val CATEGORY = "tos"
        private const val API = "updateTerms"
        private const val CHANNEL = 5

        // Terms
        private const val TERMS_SEQ = "termsSeq"
        private const val USER_ID = "userId"
    }
}
