// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInClient). Silent
// sign-in gives the account the last sign-in screen result signed in (GoogleSignIn keeps it) until
// signOut or revokeAccess; the sign-in intent asks the sign-in screen for an account.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(@NonNull Context context, @NonNull GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    @NonNull
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) {
            return Tasks.forException(new ApiException(CommonStatusCodes.SIGN_IN_REQUIRED, null));
        }
        return Tasks.forResult(account);
    }

    /**
     * The intent of the sign-in screen, carrying the client id and the scopes asked for.
     */
    @NonNull
    public Intent getSignInIntent() {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.getServerClientId())
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, scopes);
    }

    @NonNull
    public Task<Void> signOut() {
        GoogleSignIn.forgetAccount();
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> revokeAccess() {
        GoogleSignIn.forgetAccount();
        return Tasks.forResult(null);
    }
}
