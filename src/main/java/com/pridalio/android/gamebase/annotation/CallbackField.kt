package com.pridalio.android.gamebase.annotation

/**
 * Marks a field that holds a pending callback, answered once and then cleared.
 */
@Target(AnnotationTarget.FIELD, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.SOURCE)
annotation class CallbackField
