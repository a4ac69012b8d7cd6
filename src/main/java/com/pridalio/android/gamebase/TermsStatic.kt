/*
 * Wraps TermsManager for the Java-facing API: each call checks the CoreProvider singleton, hands
 * it any supplied activity, then passes the provider's terms provider to TermsManager. An
 * initialization failure is reported twice, as a warning log and as an error with code 1 through
 * the callback, and a null callback simply drops the error. Only showTerms forwards the activity
 * itself; queryTerms and updateTerms use it solely to update the provider.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import com.pridalio.android.gamebase.termscore.TermsManager

/**
 * Static terms entry points. queryTerms, showTerms and updateTerms refuse to run before
 * initialization, while isShowingTermsView does not check.
 */
class TermsStatic {
    companion object {
        private const val TAG = "GamebaseCoreTermsStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreTermsStaticWrapper"

        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        fun queryTerms(activity: Activity?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
            // The callback receives null data together with the error, so callers must check the
            // error before reading the result.
            if (!CoreProvider.getInstance().isInitialized()) {
                Logger.w(
                    TAG,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }
            val provider =
                CoreProvider.getInstance()

            // The activity is optional here; it only replaces the current one when given.
            if (activity != null) {
                provider.setActivity(activity)
            }
            // The activity is not passed on; TermsManager sees only the terms provider and the
            // callback, so the activity matters here only through the provider update above.
            TermsManager.queryTerms(provider.getTermsProvider(), callback)
        }

        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        fun showTerms(
            activity: Activity?,
            configuration: GamebaseTermsConfiguration?,
            callback: GamebaseDataCallback<GamebaseDataContainer>?
        ) {
            if (!CoreProvider.getInstance().isInitialized()) {
                Logger.w(
                    TAG,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            // Here the caller's activity is forwarded as given, so a null activity reaches
            // TermsManager while the provider keeps whatever activity it held before.
            TermsManager.showTerms(
                provider.getTermsProvider(),
                activity,
                configuration,
                callback
            )
        }

        @JvmStatic
        @CoreProvider.StaticApi
        @CoreProvider.ModuleApi
        fun updateTerms(
            activity: Activity?,
            configuration: GamebaseUpdateTermsConfiguration?,
            callback: GamebaseCallback?
        ) {
            if (!CoreProvider.getInstance().isInitialized()) {
                Logger.w(
                    TAG,
                    "Gamebase is not initialized. Please initialize Gamebase first."
                )
                // GamebaseCallback takes only the error, so unlike the other two methods there is
                // no null data argument.
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }
            val provider =
                CoreProvider.getInstance()

            if (activity != null) {
                provider.setActivity(activity)
            }
            // As in queryTerms, the activity is dropped here; only configuration and callback
            // travel with the terms provider.
            TermsManager.updateTerms(provider.getTermsProvider(), configuration, callback)
        }

        /**
         * Takes no callback or activity; the answer is whatever TermsManager reports for the
         * provider's current terms provider.
         */
        @JvmStatic
        fun isShowingTermsView(): Boolean {
            return TermsManager.isShowingTermsView(
                CoreProvider.getInstance().getTermsProvider()
            )
        }
    }
}
