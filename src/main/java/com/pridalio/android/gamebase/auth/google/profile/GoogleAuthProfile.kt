/*
 * Wraps the string-keyed map inherited from AuthProviderProfile in typed Google profile accessors.
 * Each property reads and writes one key through the inherited get and put, so the values live in
 * the base map and not in fields here.
 */
package com.pridalio.android.gamebase.auth.google.profile

import com.pridalio.android.gamebase.base.auth.AuthProviderProfile

class GoogleAuthProfile : AuthProviderProfile() {
    /**
     * Casts the stored id to a non-null String, while setUserId below accepts a nullable value.
     */
    override fun getUserId(): String {
        return get(KEY_USER_ID) as String
    }

    fun setUserId(userId: String?) {
        put(KEY_USER_ID, userId)
    }

    var displayName: String?
        get() = get(KEY_DISPLAY_NAME) as String?
        set(value) { put(KEY_DISPLAY_NAME, value) }

    var email: String?
        get() = get(KEY_EMAIL) as String?
        set(value) { put(KEY_EMAIL, value) }

    var photoUrl: String?
        get() = get(KEY_PHOTO_URL) as String?
        set(value) { put(KEY_PHOTO_URL, value) }

    var familyName: String?
        get() = get(KEY_FAMILY_NAME) as String?
        set(value) { put(KEY_FAMILY_NAME, value) }

    var givenName: String?
        get() = get(KEY_GIVEN_NAME) as String?
        set(value) { put(KEY_GIVEN_NAME, value) }

    companion object {
        /**
         * These keys decide the names the values are stored under, so changing one changes what
         * other readers of the map will find.
         */
        private const val KEY_USER_ID = "id"
        private const val KEY_DISPLAY_NAME = "display_name"
        private const val KEY_EMAIL = "email"
        private const val KEY_PHOTO_URL = "photo_url"
        private const val KEY_FAMILY_NAME = "family_name"
        private const val KEY_GIVEN_NAME = "given_name"
    }
}
