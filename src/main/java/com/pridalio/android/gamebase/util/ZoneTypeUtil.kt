package com.pridalio.android.gamebase.util

/**
 * Zone type helpers.
 */
object ZoneTypeUtil {
    /**
     * The IAP sandbox applies only to the real zone (alpha and beta already are test zones); an
     * empty zone type counts as real.
     */
    @JvmStatic
    fun allowsSandbox(zoneType: String?): Boolean {
        return zoneType.isNullOrEmpty() || zoneType.equals("real", ignoreCase = true)
    }
}
