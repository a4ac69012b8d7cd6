package com.pridalio.android.gamebase.purchase.toastiap.iap

/**
 * Thrown when an IAP module is used before initialize() or after dispose().
 */
class GbIapServiceNotInitException(message: String) : Exception(message)
