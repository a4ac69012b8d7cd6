// Stand-in for Google Play services (com.google.android.gms.common.api.ApiException): a failed API call
// with its status code.
package com.google.android.gms.common.api;

import androidx.annotation.Nullable;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, @Nullable String statusMessage) {
        super(statusCode + ": " + (statusMessage != null ? statusMessage : CommonStatusCodes.getStatusCodeString(statusCode)));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
