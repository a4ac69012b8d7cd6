package com.pridalio.android.gamebase.community

import android.graphics.Color
import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

/**
 * The constructor is private, so instances come only from Builder.build().
 */
class CommunityConfiguration private constructor(forcedURL: String?,
                                                 backgroundColor: Int,
                                                 extraData: Map<String, String>,
                                                 additionalURL: String?,
                                                 additionalParameters: Map<String, String>) : ValueObject() {
    /**
     * 선호되는 URL 을 반환한다.
     *
     * @return 선호되는 URL
     */
    val forcedURL: String?

    /**
     * 커뮤니티 화면의 배경 색의 값을 반환한다.
     *
     * @return 커뮤니티 화면의 배경 색의 값
     */
    val backgroundColor: Int

    /**
     * 추가 데이터 정보를 반환한다.
     *
     * @return 추가 데이터 정보
     */
    val extraData: Map<String, String>

    /**
     * 추가 URL 을 반환한다.
     *
     * @return 추가 URL 정보
     */
    val additionalURL: String?

    /**
     * 추가 데이터의 파라미터 정보를 반환한다.
     *
     * @return 추가 데이터의 파라미터 정보
     */
    val additionalParameters: Map<String, String>

    @Keep
    class Builder {
        private var forcedURL: String? = null
        private var additionalURL: String? = null
        // ARGB black with alpha 0xCC (204 of 255, about 80% opaque). It is used when
        // setBackgroundColor is never called.
        private var backgroundColor: Int = Color.parseColor("#CC000000")
        private var extraData: MutableMap<String, String> = HashMap()
        private var additionalParameters: MutableMap<String, String> = HashMap()

        /**
         * 선호되는 URL 을 설정한다.
         *
         * @param forcedURL 선호되는 URL
         * @return 선호되는 URL 이 설정된 CommunityConfiguration 빌더
         */
        fun setForcedURL(forcedURL: String?): Builder {
            // Passing null clears a URL set earlier.
            this.forcedURL = forcedURL
            return this
        }

        /**
         * 커뮤니티 화면의 배경 색은 int 값으로 설정한다.
         * default 는 #CC000000 이다.
         *
         * @param backgroundColor 커뮤니티 화면의 배경 색의 값
         * @return 커뮤니티 화면의 배경 색이 설정된 CommunityConfiguration 빌더
         */
        fun setBackgroundColor(backgroundColor: Int): Builder {
            this.backgroundColor = backgroundColor
            return this
        }

        /**
         * 추가 데이터를 설정한다. 기존에 설정된 데이터에 더해진다.
         *
         * @param extraData 추가 데이터 정보
         * @return 추가 데이터가 설정된 CommunityConfiguration 빌더
         */
        fun setExtraData(extraData: Map<String, String>): Builder {
            // Merges into the earlier entries. A repeated key keeps the last value, and entries
            // are never removed.
            this.extraData.putAll(extraData)
            return this
        }

        /**
         * 추가 URL 을 설정한다.
         *
         * @param additionalURL 추가 URL 문자열
         * @return 추가 URL 이 설정된 CommunityConfiguration 빌더
         */
        fun setAdditionalURL(additionalURL: String?): Builder {
            // Passing null clears a URL set earlier.
            this.additionalURL = additionalURL
            return this
        }

        /**
         * 추가 파라미터 정보를 설정한다. 기존에 설정된 파라미터에 더해진다.
         *
         * @param additionalParameters 추가 파라미터 정보
         * @return 추가 파라미터가 설정된 CommunityConfiguration 빌더
         */
        fun setAdditionalParameters(additionalParameters: Map<String, String>): Builder {
            // Same merge rule as setExtraData: a repeated key keeps the last value, and nothing is
            // removed.
            this.additionalParameters.putAll(additionalParameters)
            return this
        }

        /**
         * [CommunityConfiguration] 을 생성한다.
         *
         * @return [CommunityConfiguration]
         */
        fun build(): CommunityConfiguration {
            // Copies of the builder's maps are passed, so later calls on this builder do not
            // change configurations already built.
            return CommunityConfiguration(forcedURL, backgroundColor, extraData.toMap(), additionalURL, additionalParameters.toMap())
        }
    }

    companion object {
        /**
         * [CommunityConfiguration.Builder] 생성한다.
         *
         * @return [CommunityConfiguration.Builder]
         */
        @JvmStatic
        @Keep
        fun newBuilder(): Builder {
            return Builder()
        }
    }

    /**
     * Community 사용시 필요한 환경설정 값들을 조절할 수 있는 Configuration 객체 .
     */
    init {
        this.forcedURL = forcedURL
        this.backgroundColor = backgroundColor
        this.extraData = extraData
        this.additionalURL = additionalURL
        this.additionalParameters = additionalParameters
    }
}
