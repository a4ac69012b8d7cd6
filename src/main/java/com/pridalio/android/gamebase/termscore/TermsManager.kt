/*
 * Provides static entry points that forward terms calls to a TermsProvider the caller passes in.
 * Each method checks the provider first. When it is null, the provider is not called: a data
 * callback receives null data plus the not-initialized error, and a plain callback receives only
 * the error. A null callback is allowed everywhere, and the error is then dropped.
 */
package com.pridalio.android.gamebase.termscore

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration

/**
 * Static terms calls on the core's [TermsProvider]; a missing provider (not initialized) is
 * reported as error 1.
 */
object TermsManager {
    /**
     * This text is appended to the error so that the message names the null termsProvider.
     */
    private const val NOT_INITIALIZED_MESSAGE = "'GamebaseCore.getInstance().termsProvider' is null"

    fun queryTerms(provider: TermsProvider?, callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        if (provider == null) {
            callback?.onCallback(null, notInitialized())
            return
        }
        // Once the provider exists, the callback, even when null, is handed over unchanged.
        provider.queryTerms(callback)
    }

    fun showTerms(
        provider: TermsProvider?,
        activity: Activity?,
        configuration: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?
    ) {
        if (provider == null) {
            callback?.onCallback(null, notInitialized())
            return
        }
        // Activity, configuration and callback pass through unchecked, and TermsProvider deals
        // with their nulls.
        provider.showTermsView(activity, configuration, callback)
    }

    fun updateTerms(
        provider: TermsProvider?,
        configuration: GamebaseUpdateTermsConfiguration?,
        callback: GamebaseCallback?
    ) {
        if (provider == null) {
            callback?.onCallback(notInitialized())
            return
        }
        // A null configuration is passed on, and TermsProvider reports it as an invalid parameter.
        provider.updateTerms(configuration, callback)
    }

    /**
     * Whether the terms view is on screen: this answers Gamebase.Terms.isShowingTermsView().
     */
    fun isShowingTermsView(provider: TermsProvider?): Boolean = provider?.isShowingTermsView ?: false

    /**
     * Builds a new error on each call, in TermsProvider's domain with its not-initialized code.
     */
    private fun notInitialized() =
        GamebaseError.newErrorWithAppendMessage(TermsProvider.DOMAIN, TermsProvider.NOT_INITIALIZED, NOT_INITIALIZED_MESSAGE)
}
