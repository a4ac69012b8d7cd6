/*
 * Runs one permission request and reports the answer twice: as the activity result and through
 * PermissionsUtil.onPermissionsResult, under the request code from the launching intent. When
 * there is nothing to ask, or the platform is below Android M, it answers at once from the current
 * grant state. Otherwise it calls requestPermissions and finishes in onRequestPermissionsResult. A
 * flag in the saved state keeps a re-created instance from asking a second time.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.util.PermissionsUtil;

/**
 * A see-through screen that asks for the permissions in its "permissions" extra and finishes with
 * the answer: the result intent carries "permissions" (String[]) and "grantResults" (int[]), and
 * {@link PermissionsUtil} is told under the "requestCode" extra.
 */
public class SimplePermissionsActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_GRANT_RESULTS = "grantResults";
    /**
     * Set in every saved state, so a re-created instance knows requestPermissions has already run.
     */
    private static final String STATE_REQUESTED = "requested";

    /**
     * Read again in each onCreate, including after re-creation, so the answer is reported under
     * the caller's code; it is 0 when the extra is missing.
     */
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        requestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0);
        if (permissions == null) {
            // A missing extra counts as an empty request, which finishes at once with empty
            // arrays.
            permissions = new String[0];
        }
        // After a re-creation the request is still open; its answer arrives on its own.
        if (savedInstanceState != null && savedInstanceState.getBoolean(STATE_REQUESTED, false)) {
            return;
        }
        // Below M, permissions are granted at install, so the current state is the answer; for
        // example, two permissions with only the first held give {GRANTED, DENIED}.
        if (permissions.length == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int[] grantResults = new int[permissions.length];
            for (int i = 0; i < permissions.length; i++) {
                grantResults[i] = PermissionsUtil.hasPermission(this, permissions[i])
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            finishWithResult(permissions, grantResults);
            return;
        }
        requestPermissions(permissions, requestCode);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_REQUESTED, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system's arrays are passed on as given; they can be empty when the request was
        // interrupted.
        finishWithResult(permissions, grantResults);
    }

    private void finishWithResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PERMISSIONS, permissions);
        data.putExtra(EXTRA_GRANT_RESULTS, grantResults);
        setResult(RESULT_OK, data);
        // Uses the application context because this activity finishes right after.
        PermissionsUtil.onPermissionsResult(getApplicationContext(), requestCode, permissions, grantResults);
        finish();
    }
}
