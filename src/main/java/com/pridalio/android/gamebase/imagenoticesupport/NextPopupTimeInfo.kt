/*
 * Immutable pair of an id and a next time in milliseconds, which may be null.
 */
package com.pridalio.android.gamebase.imagenoticesupport

data class NextPopupTimeInfo(val id: Long, val nextTimeMs: Long?)
