/*
 * Starts SimplePermissionsActivity for a result, putting the permission names and request code
 * into extras under permissions and requestCode. The same code is given to startActivityForResult,
 * so the reply reaches the calling activity's onActivityResult with it.
 */
package com.pridalio.android.gamebase.upload

import android.app.Activity
import android.content.Intent
import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity

internal object PermissionLauncher {
    const val DEFAULT_REQUEST_CODE = 10

    @JvmStatic
    fun launchPermissionRequest(
        activity: Activity,
        permissions: Array<String>,
        requestCode: Int
    ) {
        val intent = Intent(activity, SimplePermissionsActivity::class.java)
        intent.putExtra("permissions", permissions)
        intent.putExtra("requestCode", requestCode)

        activity.startActivityForResult(intent, requestCode)
    }
}
