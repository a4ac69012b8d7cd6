/*
 * Builds a new GbIapModuleImpl on each call, passing the app key, store code and service zone
 * through unchanged.
 */
package com.pridalio.android.gamebase.purchase.toastiap.module

import android.content.Context

object IapModuleFactory {
    @JvmStatic
    fun create(context: Context, appKey: String, storeCode: String, serviceZone: String): IapModule {
        return GbIapModuleImpl(context, appKey, storeCode, serviceZone)
    }
}
