package com.pridalio.android.gamebase.base.purchase

/**
 * A store adapter of the purchase module.
 */
interface Purchasable {
    val adapterVersion: String
}
