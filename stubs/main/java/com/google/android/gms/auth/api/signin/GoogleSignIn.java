// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignIn). There is no
// built-in account: the sign-in screen (ACTION_SIGN_IN) answers with a result intent whose extras
// describe the account (EXTRA_ID, EXTRA_EMAIL, EXTRA_DISPLAY_NAME, EXTRA_GIVEN_NAME,
// EXTRA_FAMILY_NAME, EXTRA_PHOTO_URL, EXTRA_ID_TOKEN, EXTRA_SERVER_AUTH_CODE) or the failure
// (EXTRA_STATUS_CODE); a result without an account counts as cancelled. The account signed in that
// way is kept for silent sign-in until the client signs out.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "serverClientId";
    public static final String EXTRA_SCOPES = "scopes";

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_GIVEN_NAME = "givenName";
    public static final String EXTRA_FAMILY_NAME = "familyName";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_STATUS_CODE = "statusCode";

    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    @NonNull
    public static GoogleSignInClient getClient(@NonNull Context context, @NonNull GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    @Nullable
    public static synchronized GoogleSignInAccount getLastSignedInAccount(@NonNull Context context) {
        return signedInAccount;
    }

    /**
     * Reads the sign-in screen's result: the account it signed in, or the failure.
     */
    @NonNull
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.fromIntent(data);
        if (account == null) {
            int statusCode = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                    : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            return Tasks.forException(new ApiException(statusCode, GoogleSignInStatusCodes.getStatusCodeString(statusCode)));
        }
        synchronized (GoogleSignIn.class) {
            signedInAccount = account;
        }
        return Tasks.forResult(account);
    }

    static synchronized void forgetAccount() {
        signedInAccount = null;
    }
}
