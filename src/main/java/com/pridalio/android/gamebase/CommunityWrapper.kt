/*
 * Exposes a static entry point that opens the community page. openCommunity checks, in a fixed
 * order, that Gamebase is initialized, that an activity was given, that CoreProvider has a
 * community component, and that the configuration carries a non-empty forcedURL. The first failing
 * check logs a warning, reports an error through the optional callback and returns, so later
 * checks never run. Only when every check passes does it register the activity with CoreProvider
 * and pass the request, with the current user ID, to the community component. That component's
 * completion error is then forwarded to the caller's callback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration
import kotlin.jvm.JvmStatic

class CommunityWrapper {
    companion object {
        /**
         * Opens the community page with the given configuration.
         *
         * Validation errors are reported through [gamebaseCallback].
         *
         * @param activity          The current Activity.
         * @param configuration     A configuration object whose forcedURL must not be null or empty.
         * @param gamebaseCallback  Called after the user closes the community.
         */
        @CoreProvider.RequiresActivity
        @CoreProvider.WrapperApi
        @JvmStatic
        fun openCommunity(
            activity: Activity?,
            configuration: CommunityConfiguration?,
            gamebaseCallback: GamebaseCallback?
        ) {
            // Initialization is checked first, so an uninitialized SDK reports error code 1 even
            // when the other arguments are also invalid.
            if (!CoreProvider.getInstance().isInitialized) {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                gamebaseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }

            // Missing caller arguments (activity, configuration, forcedURL) report code 3, while
            // initialization and component problems report code 1.
            activity ?: run {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "openCommunity() : activity should not be null")
                gamebaseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        3,
                        "openCommunity() : activity should not be null"
                    )
                )
                return
            }

            // The activity check comes before this one, so a null activity with a missing
            // community component reports code 3, not code 1.
            val community = CoreProvider.getInstance().community
            community ?: run {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "'GamebaseCore.getInstance().community' is null")
                gamebaseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().community' is null"
                    )
                )
                return
            }

            configuration ?: run {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "openCommunity() : configuration should not be null")
                gamebaseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        3,
                        "openCommunity() : configuration should not be null"
                    )
                )
                return
            }

            // A configuration that is present is still rejected when forcedURL is null or "",
            // because the page needs a target URL.
            if (configuration.forcedURL.isNullOrEmpty()) {
                Logger.w("GamebaseCoreCommunityStaticWrapper", "openCommunity() : configuration.forcedURL should not be null or empty")
                gamebaseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper",
                        3,
                        "openCommunity() : configuration.forcedURL should not be null or empty"
                    )
                )
                return
            }

            // The activity is stored only after every check passes, so a rejected call leaves the
            // previously registered activity in place.
            CoreProvider.getInstance().setActivity(activity)

            // The user ID is read at call time, so the community opens for whoever is logged in at
            // that moment.
            community.openCommunity(activity, Gamebase.getUserID(), configuration) { error ->
                notifyCallback(gamebaseCallback, error)
            }
        }

        /**
         * With a null callback, both success and the community component's error are silently
         * dropped.
         */
        private fun notifyCallback(callback: GamebaseCallback?, error: GamebaseException?) {
            callback?.onCallback(error)
        }
    }
}
