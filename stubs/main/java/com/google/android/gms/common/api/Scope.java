// Stand-in for Google Play services (com.google.android.gms.common.api.Scope): an OAuth scope.
package com.google.android.gms.common.api;

import androidx.annotation.NonNull;

public final class Scope {
    private final String scopeUri;

    public Scope(@NonNull String scopeUri) {
        // No check for an empty uri, whereas Play services rejects a null or empty one.
        this.scopeUri = scopeUri;
    }

    @NonNull
    public String getScopeUri() {
        return scopeUri;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Scope && scopeUri.equals(((Scope) o).scopeUri);
    }

    @Override
    public int hashCode() {
        return scopeUri.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return scopeUri;
    }
}
