// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInResult): the outcome
// of a sign-in, named in error domains.
package com.google.android.gms.auth.api.signin;

import androidx.annotation.Nullable;

public class GoogleSignInResult {
    private final GoogleSignInAccount signInAccount;
    private final int statusCode;

    public GoogleSignInResult(@Nullable GoogleSignInAccount signInAccount, int statusCode) {
        this.signInAccount = signInAccount;
        this.statusCode = statusCode;
    }

    @Nullable
    public GoogleSignInAccount getSignInAccount() {
        return signInAccount;
    }

    /**
     * Success here means only that an account is present; Play services judges it by the status.
     */
    public boolean isSuccess() {
        return signInAccount != null;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
