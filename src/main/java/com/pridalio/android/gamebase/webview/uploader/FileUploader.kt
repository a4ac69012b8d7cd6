/*
 * Base for the WebView uploaders. It holds the context and listeners, resolves the FileProvider
 * authority once at construction, and declares the chooser, permission-result and activity-result
 * callbacks that each subclass implements. onDismiss publishes leftover captured photos on an IO
 * coroutine. On Android 10 and later, each FILE_PREFIX file in the app's external Pictures
 * directory is copied into MediaStore and deleted once the copy succeeds. On older versions the
 * file is only media-scanned and stays in place.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import com.pridalio.android.gamebase.coroutine.CoroutineHelper
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.browser.copyFileToMediaStore
import com.pridalio.android.gamebase.browser.scanMediaFile
import com.pridalio.android.gamebase.webview.WebViewActivity

import kotlinx.coroutines.Dispatchers

abstract class FileUploader(
    val context: Context, val uploadListener: WebViewActivity.UploadListener,
    val permissionErrorListener: WebViewActivity.PermissionErrorListener
) {
    /**
     * Evaluated in the constructor, so a missing provider makes construction fail.
     */
    val authority: String = queryAuthority(context)

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    abstract fun onShowFileChooser(
        activity: Activity, filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    )
    abstract fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray
    )

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    abstract fun onActivityResult(
        requestCode: Int, resultCode: Int, intent: Intent?, filePathCallback: ValueCallback<Array<Uri>>?
    )

    /**
     * Looks up a provider registered under the androidx FileProvider class name in this app's
     * package; if none is declared, getProviderInfo throws NameNotFoundException.
     */
    private fun queryAuthority(context: Context): String {
        val provider = ComponentName(context, FileProvider::class.java)
        val providerInfo = context.packageManager.getProviderInfo(
            provider, PackageManager.GET_META_DATA
        )

        return providerInfo.authority
    }

    fun onDismiss(context: Context) {
        Logger.d(LOG_TAG, "onDismiss()")

        // Runs on Dispatchers.IO because listing, copying and scanning files block.
        CoroutineHelper.launch(Dispatchers.IO) {
            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
                Logger.w(LOG_TAG, "Media not mounted, can not access to External storage.")
                return@launch
            }

            // getExternalFilesDir can return null when storage is unavailable, and listFiles
            // returns null on an I/O error; either case quietly ends the coroutine.
            val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return@launch
            val files = directory.listFiles() ?: return@launch

            files.toList().filter {
                // The prefix limits this to photos named by CameraCaptureUploader.createPhotoUri.
                it.name.startsWith(FILE_PREFIX)
            }.forEach {
                // A failed copy keeps the file, so a later onDismiss tries it again; before
                // Android 10 files are scanned in place and never deleted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    if (copyFileToMediaStore(context, it, authority)) {
                        Logger.d(LOG_TAG, "Copy to mediaStore success. remove temp file " + it.name)
                        it.delete()
                    }
                }
                else {
                    @Suppress("DEPRECATION")
                    it.scanMediaFile(context)
                }
            }
        }
    }

    companion object {
        const val LOG_TAG = "FileUploader"
        const val FILE_PREFIX = "img_gamebase_"
    }
}
