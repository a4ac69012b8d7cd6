package com.pridalio.android.gamebase.base.auth;

import androidx.annotation.Nullable;

import java.util.HashMap;

/**
 * A user's profile at an IdP: the IdP's fields as a map, plus the user's id there.
 */
public abstract class AuthProviderProfile extends HashMap<String, Object> {

    @Nullable
    public abstract String getUserId();
}
