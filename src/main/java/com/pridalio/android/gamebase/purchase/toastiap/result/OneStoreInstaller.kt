/*
 * Prompts the user to install or update the store service before a purchase, and reports back
 * through a ResultListener. It picks the wording by whether the checked package is present. The
 * dialog is not cancelable, so back and outside taps do not dismiss it and the user must pick a
 * button. The cancel button reports a canceled result. The positive button opens the download page
 * through an ACTION_VIEW intent and reports only if launching that intent throws.
 */
package com.pridalio.android.gamebase.purchase.toastiap.result

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Asks the user to install or update the ONE store service.
 */
object OneStoreInstaller {
    @JvmStatic
    fun requestInstall(activity: Activity, listener: ResultListener) {
        when (isOneStoreInstalled(activity)) {
            true -> showDialog(activity,
                "원스토어 서비스 업데이트 후 구매가 가능합니다.\n원스토어 서비스를 업데이트하시겠습니까?",
                "업데이트", listener)
            else -> showDialog(activity,
                "원스토어 서비스 설치 후 구매가 가능합니다.\n원스토어 서비스를 설치하시겠습니까?",
                "설치", listener)
        }
    }

    private fun isOneStoreInstalled(context: Context): Boolean {
        // Any lookup failure, including a missing package manager, counts as not installed, which
        // leads to the install prompt rather than the update prompt.
        val packageManager = context.applicationContext.packageManager ?: return false
        return try {
            packageManager.getPackageInfo("com.skt.skaf.OA00018282", 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    private fun showDialog(activity: Activity, message: String, positiveMessage: String, listener: ResultListener) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(positiveMessage) { dialog, which ->
                openDownloadPage(activity, listener, dialog, which)
            }
            .setNegativeButton("취소") { dialog, which ->
                cancelInstall(listener, dialog, which)
            }
            .setCancelable(false)
            .show()
    }

    private fun openDownloadPage(
        activity: Activity,
        listener: ResultListener,
        dialog: DialogInterface,
        which: Int
    ) {
        try {
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse("http://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp")
            }
            // When the activity starts, no listener call is made here, so the caller hears nothing
            // further from this path.
            activity.startActivity(intent)
        } catch (e: Exception) {
            listener.onResult(ToastIapResult.createError(e))
        }
    }

    private fun cancelInstall(listener: ResultListener, dialog: DialogInterface, which: Int) {
        listener.onResult(ToastIapResult.createCanceled())
    }
}
