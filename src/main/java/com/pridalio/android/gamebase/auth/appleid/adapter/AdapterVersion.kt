/*
 * Holds the version string that AppleIdAdapter reports as its adapterVersion.
 */
package com.pridalio.android.gamebase.auth.appleid.adapter

object AdapterVersion {
    const val VERSION = "2.65.1"
}
