package com.pridalio.android.gamebase.imagenotice.repository

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Stored next show times: notice type name to (image notice id to time in ms). Its JSON form is
 * what ImageNoticeRepository saves and reads back.
 */
class NextPopupTimeInfoMap(
    val nextTimeIdMap: Map<String, @JvmSuppressWildcards Map<Long, Long>>
) : ValueObject()
