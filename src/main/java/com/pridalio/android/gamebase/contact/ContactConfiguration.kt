package com.pridalio.android.gamebase.contact

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings for the customer-service page. Instances come only from [Builder.build].
 */
class ContactConfiguration private constructor(extraData: Map<String, String>?) : ValueObject() {
    /**
     * 고객센터 페이지에 전달할 추가 데이터를 반환한다.
     */
    val extraData: Map<String, String>? = extraData

    @Keep
    class Builder {
        private var extraData: MutableMap<String, String>? = null

        /**
         * 추가 데이터를 설정한다. 기존에 설정된 데이터에 더해진다.
         *
         * @param extraData 추가 데이터 정보
         */
        fun setExtraData(extraData: Map<String, String>): Builder {
            (this.extraData ?: HashMap<String, String>().also { this.extraData = it }).putAll(extraData)
            return this
        }

        fun build(): ContactConfiguration = ContactConfiguration(extraData?.let { HashMap(it) })
    }

    companion object {
        @JvmStatic
        @Keep
        fun newBuilder(): Builder = Builder()
    }
}
