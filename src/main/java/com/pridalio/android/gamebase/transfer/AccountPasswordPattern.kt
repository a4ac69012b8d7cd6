package com.pridalio.android.gamebase.transfer

/**
 * Matching relies on Matcher.matches(), and an empty password matches.
 */
object AccountPasswordPattern {
    // allowed characters for a transfer account password
    const val PASSWORD_PATTERN = "[a-zA-Z0-9!@#\$%^&*()_+\\-=~]*"
}
