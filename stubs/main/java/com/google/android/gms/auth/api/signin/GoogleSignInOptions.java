// Stand-in for Google sign-in (com.google.android.gms.auth.api.signin.GoogleSignInOptions): what a
// sign-in asks for (ID token and server auth code for a client id, scopes).
package com.google.android.gms.auth.api.signin;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * Asks for nothing here, with no scopes, whereas the Play services default also requests the
     * user's id and basic profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, null, new LinkedHashSet<Scope>());

    private final String idTokenClientId;
    private final String serverClientId;
    private final Set<Scope> scopes;

    private GoogleSignInOptions(@Nullable String idTokenClientId, @Nullable String serverClientId, @NonNull Set<Scope> scopes) {
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
        this.scopes = scopes;
    }

    @Nullable
    public String getServerClientId() {
        return serverClientId != null ? serverClientId : idTokenClientId;
    }

    @NonNull
    public List<Scope> getScopes() {
        return new ArrayList<>(scopes);
    }

    public static final class Builder {
        private String idTokenClientId;
        private String serverClientId;
        private final Set<Scope> scopes;

        public Builder(@NonNull GoogleSignInOptions options) {
            this.idTokenClientId = options.idTokenClientId;
            this.serverClientId = options.serverClientId;
            this.scopes = new LinkedHashSet<>(options.scopes);
        }

        @NonNull
        public Builder requestIdToken(@NonNull String serverClientId) {
            // Two different client ids for the ID token and the server auth code are accepted
            // here, and getServerClientId then gives the auth-code one; Play services rejects two
            // different ids.
            this.idTokenClientId = serverClientId;
            return this;
        }

        @NonNull
        public Builder requestServerAuthCode(@NonNull String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        @NonNull
        public Builder requestScopes(@NonNull Scope scope, @NonNull Scope... scopes) {
            this.scopes.add(scope);
            for (Scope each : scopes) {
                this.scopes.add(each);
            }
            return this;
        }

        @NonNull
        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenClientId, serverClientId, new LinkedHashSet<>(scopes));
        }
    }
}
