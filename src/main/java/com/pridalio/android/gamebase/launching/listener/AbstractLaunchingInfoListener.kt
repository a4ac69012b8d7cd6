/*
 * Base for LaunchingInfoListener implementations: subclasses must supply onLaunchingInfoUpdate,
 * while init is an empty hook.
 */
package com.pridalio.android.gamebase.launching.listener

import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.observer.LaunchingInfoListener

abstract class AbstractLaunchingInfoListener : LaunchingInfoListener {
    fun init() {
        // Do nothing
    }

    abstract override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)
}
