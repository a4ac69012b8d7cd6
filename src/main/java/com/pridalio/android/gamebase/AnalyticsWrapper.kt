package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger
import kotlin.jvm.JvmStatic

class AnalyticsWrapper {
    companion object {
        /**
         * Sets the game user data used by the analytics feature.
         *
         * Logs a warning and does nothing if Gamebase is not initialized,
         * or if [userData] or the analytics instance is null.
         *
         * @param userData The object including information related to the user to set. ([GameUserData])
         */
        @CoreProvider.WrapperApi
        @JvmStatic
        fun setGameUserData(userData: GameUserData?) {
            // The initialization check comes first, so nothing else is looked up before Gamebase
            // is ready.
            if (!CoreProvider.getInstance().isInitialized) {
                Logger.w("GamebaseCoreAnalyticsStaticWrapper", "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            // The analytics instance is looked up only when there is user data to set.
            val analytics = if (userData == null) null else CoreProvider.getInstance().analytics

            // One warning covers both a null argument and a missing analytics instance, so the log
            // mentions only userData.
            if ((userData == null) || (analytics == null)) {
                Logger.w("GamebaseCoreAnalyticsStaticWrapper", "setGameUserData() : userData is null")
                return
            }

            analytics.setGameUserData(userData)
        }

        /**
         * Traces the level-up data for the analytics feature.
         *
         * Logs a warning and does nothing if Gamebase is not initialized,
         * or if [levelUpData] or the analytics instance is null.
         *
         * @param levelUpData The object including information related to the level-up to set. ([LevelUpData])
         */
        @CoreProvider.WrapperApi
        @JvmStatic
        fun traceLevelUp(levelUpData: LevelUpData?) {
            if (!CoreProvider.getInstance().isInitialized) {
                Logger.w("GamebaseCoreAnalyticsStaticWrapper", "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            // The analytics instance is looked up only when there is level-up data to trace.
            val analytics = if (levelUpData == null) null else CoreProvider.getInstance().analytics

            if ((levelUpData == null) || (analytics == null)) {
                Logger.w("GamebaseCoreAnalyticsStaticWrapper", "traceLevelUp() : levelUpData should not be null.")
                return
            }

            analytics.traceLevelUp(levelUpData)
        }
    }
}
