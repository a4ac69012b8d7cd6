package com.pridalio.android.gamebase.purchase.toastiap.iap

/**
 * Thrown when a purchase is requested while another one is still in progress.
 */
class GbIapInProgressException(message: String) : Exception(message)
