package com.pridalio.android.gamebase.observer

import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * Gets the launching information each time it is received.
 */
interface LaunchingInfoListener {
    fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)
}
