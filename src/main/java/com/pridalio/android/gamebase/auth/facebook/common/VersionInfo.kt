package com.pridalio.android.gamebase.auth.facebook.common

/**
 * The `VersionInfo` defines the version
 * of Gamebase Facebook adapter.
 */
internal object VersionInfo {

    /**
     * Gamebase Facebook adapter version
     */
    const val version = "2.65.1"
}
