/*
 * Provides static entry points for the contact feature: requestContactUrl fetches a contact URL,
 * and openContact shows the contact page. Both check that Gamebase is initialized and that
 * CoreProvider has a contact component before delegating to it. Both also substitute a default
 * ContactConfiguration, built from an empty builder, when the caller passes null. Failures are
 * logged and reported through the caller's callback, except that requestContactUrl with no
 * callback only logs and returns. openContact also requires an activity, which it registers with
 * CoreProvider only after all its checks pass.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import kotlin.jvm.JvmStatic

class ContactWrapper {
    companion object {
        /**
         * Requests the contact URL.
         *
         * If [contactConfiguration] is null, a default configuration is used.
         *
         * @param contactConfiguration  The configuration of the contact feature.
         * @param gamebaseDataCallback  Called after the request is completed.
         *                          The first parameter is the requested contact URL.
         *                          The second parameter is `null` if the request succeeds or a `GamebaseException` object if it fails.
         */
        @CoreProvider.WrapperApi
        @JvmStatic
        fun requestContactUrl(
            contactConfiguration: ContactConfiguration?,
            gamebaseDataCallback: GamebaseDataCallback<String>?
        ) {
            // The callback is checked before anything else because it is the only way the URL can
            // be returned; without it, the request is not sent at all.
            if (gamebaseDataCallback == null) {
                Logger.w("GamebaseCoreContactStaticWrapper", "requestContactURL() : callback should not be null")
                return
            }

            // Unlike the other failures here, this error is built with newError and carries no
            // appended message text, only the domain and code 1.
            if (!CoreProvider.getInstance().isInitialized) {
                Logger.w("GamebaseCoreContactStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                // The URL argument is always null on failure, so callers should check the error
                // before using the data.
                gamebaseDataCallback.onCallback(
                    null,
                    GamebaseError.newError(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1
                    )
                )
                return
            }

            // A missing contact component after successful initialization is still reported with
            // code 1, the same code as the uninitialized case.
            val contact = CoreProvider.getInstance().contact
            contact ?: run {
                Logger.w("GamebaseCoreContactStaticWrapper", "'GamebaseCore.getInstance().contact' is null")
                gamebaseDataCallback.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().contact' is null"
                    )
                )
                return
            }

            // Passing null is allowed; for example, requestContactUrl(null, cb) behaves like
            // passing ContactConfiguration.newBuilder().build().
            val config = contactConfiguration ?: ContactConfiguration.newBuilder().build()

            // The component's URL and error are forwarded unchanged, so on failure the caller gets
            // whatever URL value the component supplied alongside the error.
            contact.requestContactUrl(config) { url, error ->
                invokeDataCallback(gamebaseDataCallback, url, error)
            }
        }

        /**
         * Here the callback is non-null, because requestContactUrl already returned early when it
         * was null.
         */
        private fun invokeDataCallback(
            callback: GamebaseDataCallback<String>,
            data: String?,
            error: GamebaseException?
        ) {
            callback.onCallback(data, error)
        }

        /**
         * Opens the contact page.
         *
         * If [contactConfiguration] is null, a default configuration is used.
         * Validation errors are reported through [gamebaseCallback].
         *
         * @param activity          The current Activity.
         * @param contactConfiguration  A configuration object which indicates default values for contact view behavior.
         *                          It can be specified using [ContactConfiguration.Builder].
         * @param gamebaseCallback  Called after the user closes the contact.
         */
        @CoreProvider.RequiresActivity
        @CoreProvider.WrapperApi
        @JvmStatic
        fun openContact(
            activity: Activity?,
            contactConfiguration: ContactConfiguration?,
            gamebaseCallback: GamebaseCallback?
        ) {
            // Unlike requestContactUrl, openContact accepts a null callback and still opens the
            // page; any errors are then only logged.
            if (!CoreProvider.getInstance().isInitialized) {
                Logger.w("GamebaseCoreContactStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                gamebaseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first."
                    )
                )
                return
            }

            // A null activity is treated as a caller error with code 3, while initialization and
            // component problems use code 1.
            activity ?: run {
                Logger.w("GamebaseCoreContactStaticWrapper", "openContact() : activity should not be null")
                gamebaseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        3,
                        "openContact() : activity should not be null"
                    )
                )
                return
            }

            // The activity is checked before the component, so when both are missing the caller
            // receives code 3.
            val contact = CoreProvider.getInstance().contact
            contact ?: run {
                Logger.w("GamebaseCoreContactStaticWrapper", "'GamebaseCore.getInstance().contact' is null")
                gamebaseCallback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper",
                        1,
                        "'GamebaseCore.getInstance().contact' is null"
                    )
                )
                return
            }

            // The activity is registered only after all checks pass, so a failed call does not
            // replace the activity CoreProvider already holds.
            CoreProvider.getInstance().setActivity(activity)

            // The configuration is never rejected; a null value falls back to the builder
            // defaults.
            val configuration = contactConfiguration ?: ContactConfiguration.newBuilder().build()
            contact.openContact(activity, configuration) { error ->
                notifyCallback(gamebaseCallback, error)
            }
        }

        /**
         * The error from the contact component, or null when the user closes the page normally, is
         * passed on unchanged.
         */
        private fun notifyCallback(callback: GamebaseCallback?, error: GamebaseException?) {
            callback?.onCallback(error)
        }
    }
}
