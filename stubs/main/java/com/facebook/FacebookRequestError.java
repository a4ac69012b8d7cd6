// Stand-in for the Facebook SDK (com.facebook.FacebookRequestError): why a Graph request failed.
package com.facebook;

import androidx.annotation.NonNull;

public final class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(@NonNull String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @NonNull
    public String getErrorMessage() {
        return errorMessage;
    }

    @NonNull
    public FacebookException getException() {
        return new FacebookException(errorMessage);
    }
}
