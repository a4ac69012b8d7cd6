/*
 * Holds this module's version string as a compile-time constant.
 */
package com.pridalio.android.gamebase.auth.google.profile

object AuthVersion {
    const val VERSION = "2.65.1"
}
