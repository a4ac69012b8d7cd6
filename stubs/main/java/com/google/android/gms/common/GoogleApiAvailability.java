// Stand-in for Google Play services availability (com.google.android.gms.common.GoogleApiAvailability).
// The services this app uses are the stand-ins compiled into it, so they are always present; the
// error dialog explains a given error code.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.CommonStatusCodes;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    @NonNull
    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * The stand-in services are part of the app, so they are available on every device.
     */
    public int isGooglePlayServicesAvailable(@NonNull Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A dialog telling the user about errorCode, or null for SUCCESS.
     */
    @Nullable
    public Dialog getErrorDialog(@NonNull Activity activity, int errorCode, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("Google Play services error: " + CommonStatusCodes.getStatusCodeString(errorCode) + " (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
