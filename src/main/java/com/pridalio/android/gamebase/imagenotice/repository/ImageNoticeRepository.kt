/*
 * Stores, for each ImageNoticeType, a map from image notice id to its next show time in
 * preferences, as one string under a single key. Each read parses that whole string into a map
 * keyed by type name. An empty value or any parse failure yields an empty map. updateNextShowTimes
 * replaces one type's entry and keeps the others, while overwriteNextShowTimes drops every other
 * type. A separate key marks the disabled state, which depends only on whether that key exists.
 */
package com.pridalio.android.gamebase.imagenotice.repository

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.repository.NextPopupTimeInfoMap

/**
 * Repository for storing and retrieving image notice id next show times (to SharedPreferences)
 */
internal class ImageNoticeRepository {

    companion object {
        private const val TAG = "ImageNoticeRepository"
        private const val KEY_NEXTSHOWTIME_IDS = "gamebase.imagenotice.next.show.time.id.list"

        private const val KEY_DISABLE_IDS = "gamebase.imagenotice.disable.id.list"
    }

    /**
     * Only the key's presence is checked; its stored value is never read.
     */
    fun isDisabled(): Boolean =
        PreferencesUtil.contains(KEY_DISABLE_IDS)

    /**
     * Example: if the stored map for the type is {7 to 1000}, id 7 returns 1000 and id 8 returns
     * defaultNextShowTime.
     */
    fun getNextShowTime(type: ImageNoticeType, imageNoticeId: Long, defaultNextShowTime: Long): Long {
        val nextPopupTimeMap = getNextShowTimes(type)
        return if (nextPopupTimeMap.containsKey(imageNoticeId)) {
            nextPopupTimeMap[imageNoticeId] ?: defaultNextShowTime
        } else defaultNextShowTime
    }

    fun getNextShowTimes(type: ImageNoticeType): Map<Long, Long> {
        val nextPopupTimeMap: Map<String, Map<Long, Long>> = loadNextShowTimeMap()
        // Entries are keyed by the enum constant's name, so renaming a constant leaves its stored
        // times unreachable.
        val targetMap = nextPopupTimeMap[type.name]
        return targetMap ?: mapOf()
    }

    fun updateNextShowTimes(type: ImageNoticeType, map: Map<Long, Long>) {
        // The full stored map is reloaded so entries for other types survive this write.
        val fullMap = loadNextShowTimeMap().toMutableMap()
        Logger.v(TAG, "fullMap : $fullMap")

        // The type's map is replaced, not merged, so any id missing from map loses its stored time
        // for this type.
        fullMap[type.name] = map
        Logger.v(TAG, "updated fullMap : $fullMap")

        val popupTimeInfo: NextPopupTimeInfoMap = NextPopupTimeInfoMap(fullMap)
        Logger.v(TAG, "putNextPopupTimeMap() : $popupTimeInfo")
        // The string written here is what loadNextShowTimeMap later passes to
        // ValueObject.fromJson.
        PreferencesUtil.putString(KEY_NEXTSHOWTIME_IDS, popupTimeInfo.toString())
    }

    fun overwriteNextShowTimes(type: ImageNoticeType, map: Map<Long, Long>) {
        val singleTypeMap: Map<String, Map<Long, Long>> = mapOf(type.name to map)

        val popupTimeInfo: NextPopupTimeInfoMap = NextPopupTimeInfoMap(singleTypeMap)
        Logger.v(TAG, "removeOtherTypesAndPutNextPopupTimeMap() : $popupTimeInfo")
        PreferencesUtil.putString(KEY_NEXTSHOWTIME_IDS, popupTimeInfo.toString())
    }

    private fun loadNextShowTimeMap(): Map<String, Map<Long, Long>> =
        try {
            val nextPopupTimeMapJson = PreferencesUtil.getString(KEY_NEXTSHOWTIME_IDS, "") ?: ""
            if (nextPopupTimeMapJson.isEmpty()) emptyMap() else {
                val nextPopupTimeMap: NextPopupTimeInfoMap = ValueObject.fromJson(
                    nextPopupTimeMapJson,
                    NextPopupTimeInfoMap::class.java
                )
                nextPopupTimeMap.nextTimeIdMap
            }
        } catch (ignored: Exception) {
            emptyMap()
        }

    fun clearDisabledIdList() {
        PreferencesUtil.remove(KEY_DISABLE_IDS)
    }
}
