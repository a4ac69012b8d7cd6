package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Shows a simple alert dialog with one OK button.
 */
public final class SimpleAlertDialog {

    private SimpleAlertDialog() {
    }

    /**
     * Shows a dialog with the given title and message. The listener, if any, gets the OK click.
     *
     * @param cancelable whether back / outside touch dismisses the dialog
     */
    public static void show(@NonNull Context context,
                            @Nullable String title,
                            @Nullable String message,
                            @Nullable DialogInterface.OnClickListener onClickListener,
                            boolean cancelable) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .setCancelable(cancelable)
                .show();
    }
}
