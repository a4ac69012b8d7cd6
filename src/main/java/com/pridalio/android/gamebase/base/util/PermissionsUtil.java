package com.pridalio.android.gamebase.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission checks and requests. Requests go through {@link SimplePermissionsActivity}.
 */
public final class PermissionsUtil {
    private static final String TAG = "PermissionsUtil";
    /** Request codes for requestPermissions start here, clear of the SDK's own codes. */
    private static final int FIRST_REQUEST_CODE = 20000;

    private static int nextRequestCode = FIRST_REQUEST_CODE;
    private static final Map<Integer, Callback> pendingCallbacks = new HashMap<>();

    /**
     * Receives the outcome of {@link #requestPermissions}.
     */
    public interface Callback {
        /**
         * @param grantedPermissions the permissions the app holds now
         * @param deniedPermissions  the permissions the user refused
         */
        void onResult(@NonNull List<String> grantedPermissions, @NonNull List<String> deniedPermissions);
    }

    private PermissionsUtil() {
    }

    /**
     * @return true when every permission in the list is granted.
     */
    public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the user for the permissions not yet granted and reports the outcome to the callback.
     * When all are granted already, the callback is called at once.
     */
    public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions,
                                          @Nullable Callback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onResult(new ArrayList<>(permissions), new ArrayList<>());
            }
            return;
        }

        int requestCode;
        synchronized (pendingCallbacks) {
            requestCode = nextRequestCode++;
            if (callback != null) {
                pendingCallbacks.put(requestCode, callback);
            }
        }
        Intent intent = new Intent(context, SimplePermissionsActivity.class);
        intent.putExtra(SimplePermissionsActivity.EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        intent.putExtra(SimplePermissionsActivity.EXTRA_REQUEST_CODE, requestCode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Called by {@link SimplePermissionsActivity} with the user's answer; hands it to the callback
     * registered for the request code, if any.
     */
    public static void onPermissionsResult(@NonNull Context context, int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        Callback callback;
        synchronized (pendingCallbacks) {
            callback = pendingCallbacks.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean isGranted = i < grantResults.length
                    ? grantResults[i] == PackageManager.PERMISSION_GRANTED
                    : hasPermission(context, permissions[i]);
            (isGranted ? granted : denied).add(permissions[i]);
        }
        callback.onResult(granted, denied);
    }

    /**
     * @return true when the app's manifest asks for the permission.
     */
    public static boolean isPermissionDeclared(@NonNull Context context, @NonNull String permission) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions == null) {
                return false;
            }
            for (String requested : info.requestedPermissions) {
                if (permission.equals(requested)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.w(TAG, "isPermissionDeclared() : " + e.getMessage());
        }
        return false;
    }

    /**
     * @return true when the permission is granted to the app.
     */
    public static boolean hasPermission(@NonNull Context context, @NonNull String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
