// Stand-in for the Facebook SDK (com.facebook.Profile): the logged-in user's public profile, as the
// login screen's result gave it; the Graph "me" request answers from it.
package com.facebook;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class Profile {
    private static Profile currentProfile;

    private final String id;
    private final String name;
    private final String email;

    public Profile(@NonNull String id, @Nullable String name, @Nullable String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static synchronized void setCurrentProfile(@Nullable Profile profile) {
        currentProfile = profile;
    }
}
