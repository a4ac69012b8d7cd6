/*
 * Static entry points for closing and showing image notices, each resolving the image-notice
 * manager from the CoreProvider singleton and forwarding to it. A missing manager ends the call
 * early. When closing, it is reported and logged as a warning. When showing, it becomes an error
 * passed to the close callback. Showing also requires initialization and a non-null activity,
 * checked in that order, and only then stores the activity on the provider before delegating.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.ImageNoticeManager

class ImageNoticeStatic {
    companion object {
        private const val TAG = "GamebaseCoreImageNoticeStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper"

        @JvmStatic
        @CoreProvider.StaticApi
        fun closeImageNotices(activity: Activity?) {
            // Closing does not check initialization; only a missing manager stops it.
            val provider =
                CoreProvider.getInstance()
            val imageNotice: ImageNoticeManager? =
                provider.getImageNotice()

            if (imageNotice == null) {
                val message = "'GamebaseCore.getInstance().imageNotice' is null"
                // Besides the warning log, the missing manager is sent to reportInternal under
                // this method's name, with the two trailing arguments left null.
                reportInternal("closeImageNotices", message, null, null)
                Logger.w(TAG, message)
                return
            }

            // The activity is optional here; it only replaces the current one when given.
            if (activity != null) {
                provider.setActivity(activity)
            }

            imageNotice.closeImageNotices()
        }

        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        fun requestImageNoticeInfo(
            activity: Activity?,
            configuration: ImageNoticeConfiguration?,
            onCloseCallback: GamebaseCallback?,
            onEventCallback: GamebaseDataCallback<String>?
        ) {
            // Checks run in the order initialization, manager, activity, and only the first
            // failure is reported: an uninitialized call with a null activity gets code 1, not 3.
            if (!Gamebase.isInitialized()) {
                onCloseCallback?.onCallback(
                    GamebaseError.newError(
                        DOMAIN,
                        1
                    )
                )
                return
            }
            val provider =
                CoreProvider.getInstance()
            val imageNoticeManager: ImageNoticeManager? =
                provider.getImageNotice()
            if (imageNoticeManager == null) {
                onCloseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        1,
                        "'GamebaseCore.getInstance().imageNotice' is null"
                    )
                )
                return
            }
            if (activity == null) {
                onCloseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        3,
                        "requestImageNoticeInfo() : activity should not be null."
                    )
                )
                return
            }
            // Reached only with a non-null activity, so unlike closeImageNotices the provider's
            // activity is always replaced here before showing.
            provider.setActivity(activity)
            imageNoticeManager.showImageNotices(activity, configuration, onCloseCallback, onEventCallback)
        }
    }
}
