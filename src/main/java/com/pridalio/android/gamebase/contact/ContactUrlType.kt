package com.pridalio.android.gamebase.contact

/**
 * The customer-service type the launching info gives ("customerService.type"), matched by exact
 * name.
 */
enum class ContactUrlType {
    /** No type is set. */
    NONE,
    /** A type this SDK does not know. */
    NOT_DEFINED,
    /** The Gamebase customer center. */
    GAMEBASE,
    /** The TOAST customer center. */
    TOAST,
    /** The game's own customer-service page. */
    CUSTOM
}
