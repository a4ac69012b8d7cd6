package com.pridalio.android.gamebase.base.purchase

import android.app.Activity

/**
 * Settings of the IAP modules: the activity, the IAP app key, the store code, the zone type and
 * whether the launching runs in the sandbox.
 */
data class GamebaseToastIapConfiguration(
    val activity: Activity,
    val appKey: String,
    val storeCode: String,
    val zoneType: String,
    val isLaunchingSandbox: Boolean
)
