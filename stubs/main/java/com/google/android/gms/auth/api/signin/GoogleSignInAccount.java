// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount): the signed-in
// user, as the sign-in screen's result gave it (see GoogleSignIn for the extras).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;
    private final String idToken;
    private final String serverAuthCode;

    public GoogleSignInAccount(@NonNull String id, @Nullable String email, @Nullable String displayName,
                               @Nullable String givenName, @Nullable String familyName, @Nullable Uri photoUrl,
                               @Nullable String idToken, @Nullable String serverAuthCode) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
    }

    /**
     * The account in a sign-in result intent, or null when it holds none.
     */
    @Nullable
    static GoogleSignInAccount fromIntent(@Nullable Intent data) {
        if (data == null) {
            return null;
        }
        String id = data.getStringExtra(GoogleSignIn.EXTRA_ID);
        if (id == null || id.isEmpty()) {
            return null;
        }
        String photoUrl = data.getStringExtra(GoogleSignIn.EXTRA_PHOTO_URL);
        return new GoogleSignInAccount(id,
                data.getStringExtra(GoogleSignIn.EXTRA_EMAIL),
                data.getStringExtra(GoogleSignIn.EXTRA_DISPLAY_NAME),
                data.getStringExtra(GoogleSignIn.EXTRA_GIVEN_NAME),
                data.getStringExtra(GoogleSignIn.EXTRA_FAMILY_NAME),
                photoUrl == null ? null : Uri.parse(photoUrl),
                data.getStringExtra(GoogleSignIn.EXTRA_ID_TOKEN),
                data.getStringExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE));
    }

    /**
     * Never null in this stub, because an intent without an id yields no account at all; in Play
     * services the id is null unless the options asked for it.
     */
    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @Nullable
    public String getGivenName() {
        return givenName;
    }

    @Nullable
    public String getFamilyName() {
        return familyName;
    }

    @Nullable
    public Uri getPhotoUrl() {
        return photoUrl;
    }

    @Nullable
    public String getIdToken() {
        return idToken;
    }

    @Nullable
    public String getServerAuthCode() {
        return serverAuthCode;
    }
}
