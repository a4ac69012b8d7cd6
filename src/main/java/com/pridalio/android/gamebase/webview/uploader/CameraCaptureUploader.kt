/*
 * Takes a photo with the device camera and returns its content URI to a WebView file chooser
 * callback. onShowFileChooser stores the callback. It then either builds a FileProvider URI in the
 * app's external Pictures directory and launches the capture intent, or first asks for the camera
 * permission. onRequestPermissionsResult resumes that same path once the permission is granted.
 * onActivityResult hands pendingUri to the callback it is given on success, or deletes photoFile
 * on cancel. filePathCallback, pendingUri and photoFile carry state between these calls, so each
 * result relies on the earlier call that set them.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.PermissionsUtil
import com.pridalio.android.gamebase.upload.PermissionLauncher
import com.pridalio.android.gamebase.webview.WebViewActivity

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CameraCaptureUploader(
    context: Context, uploadListener: WebViewActivity.UploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {
    /**
     * Kept because onRequestPermissionsResult receives no callback but must still answer or cancel
     * the open chooser.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Content URI passed to the camera as EXTRA_OUTPUT and later returned to the chooser on a
     * successful capture.
     */
    private var pendingUri: Uri? = null
    /**
     * Backing file of pendingUri, kept so a cancelled capture can delete it; a kept photo carries
     * FILE_PREFIX, which FileUploader.onDismiss filters on.
     */
    private var photoFile: File? = null

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun createPhotoUri(context: Context): Uri? {
        // The name is FILE_PREFIX, a yyyyMMdd_HHmmss timestamp and ".jpg"; Locale.US fixes the
        // digit format whatever the device locale.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val fileName = FILE_PREFIX + timeStamp + ".jpg"

        // Returns null before photoFile is touched; both callers treat null as a reason to cancel
        // the upload.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }
        // No file is created here; the camera app writes the image through the URI.
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = File(directory, fileName)
        Logger.d(CAMERA_LOG_TAG, "create File " + file.absolutePath)
        // Recorded before the URI is built so a cancelled capture in onActivityResult can remove
        // it.
        photoFile = file

        // The file's directory must be covered by the provider's path configuration, or
        // getUriForFile throws.
        return FileProvider.getUriForFile(context, authority, file)
    }

    // True when the camera can be launched without asking for the permission first
    private fun canLaunchCameraWithoutRequest(context: Context): Boolean {
        // An app that declares CAMERA in its manifest may only send the capture intent once that
        // permission is granted; an app that does not declare it can send the intent freely.
        return !PermissionsUtil.isPermissionDeclared(context, Manifest.permission.CAMERA) || PermissionsUtil.hasPermission(
            context, Manifest.permission.CAMERA
        )
    }

    private fun hasCamera(): Boolean {
        // FEATURE_CAMERA_ANY covers front, back or external cameras.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public override fun onShowFileChooser(
        activity: Activity, filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        // With no camera, the feature name is reported as the error and the chooser is cancelled
        // before the callback is stored.
        if (!hasCamera()) {
            Logger.d(CAMERA_LOG_TAG, "CAMERA not exist")
            permissionErrorListener.onPermissionError(PackageManager.FEATURE_CAMERA_ANY)
            cancelUpload(filePathCallback)
            return
        }

        Logger.d(CAMERA_LOG_TAG, "CameraCaptureUploader.upload()")
        // Stored before branching, because the permission path finishes later in
        // onRequestPermissionsResult.
        this.filePathCallback = filePathCallback

        if (canLaunchCameraWithoutRequest(activity)) {
            pendingUri = createPhotoUri(activity)
            if (pendingUri == null) {
                Logger.w(CAMERA_LOG_TAG, "external storage is currently not available.")
                cancelUpload(filePathCallback)
                return
            }
            launchCamera(activity, pendingUri)
        }
        else {
            // 10 is the camera permission request code
            PermissionLauncher.launchPermissionRequest(activity, arrayOf(Manifest.permission.CAMERA), PermissionLauncher.DEFAULT_REQUEST_CODE)
        }
    }

    /**
     * Passing null tells the WebView the chooser was cancelled; onUploadFinished then ends the
     * upload for the listener.
     */
    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    private fun launchCamera(activity: Activity, photoURI: Uri?) {
        // EXTRA_OUTPUT makes the camera app write the full image to photoURI rather than return it
        // in the result intent; the grant flags let it write through the FileProvider URI.
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // 38602 is the camera capture request code
        activity.startActivityForResult(takePictureIntent, WebViewActivity.REQUEST_CODE_CAMERA)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public override fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Only the code used for the camera permission request is handled; other codes do nothing.
        when (requestCode) {
            PermissionLauncher.DEFAULT_REQUEST_CODE -> if (isPermissionGranted(grantResults)) {
                Logger.d(CAMERA_LOG_TAG, "onRequestPermissionResult: cameraPermissionGranted!")
                pendingUri = createPhotoUri(activity)
                if (pendingUri == null) {
                    Logger.w(CAMERA_LOG_TAG, "external storage is currently not available.")
                    cancelUpload(filePathCallback)
                    return
                }
                launchCamera(activity, pendingUri)
            } else {
                // On denial the permission name is reported and the stored callback is cancelled.
                permissionErrorListener.onPermissionError(Manifest.permission.CAMERA)
                cancelUpload(filePathCallback)
            }

            else -> {}
        }
    }

    private fun isPermissionGranted(grantResults: IntArray): Boolean {
        // Only the first entry is checked because one permission is requested; an empty array, as
        // from an interrupted request, counts as denied.
        return grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
    }

    public override fun onActivityResult(
        requestCode: Int, resultCode: Int, intent: Intent?, filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // Results for other request codes are ignored and the callback is left open.
        if (requestCode != WebViewActivity.REQUEST_CODE_CAMERA) {
            return
        }

        // The empty or partial file is deleted here, so onDismiss will not later publish it.
        if (resultCode != Activity.RESULT_OK) {
            cancelUpload(filePathCallback)
            Logger.d(CAMERA_LOG_TAG, "Upload cancel. remove temp file " + pendingUri)
            photoFile?.delete()
            photoFile = null
            return
        }

        // The result intent is not read, since the image was written to pendingUri; success
        // answers a one-element array holding that URI.
        if (pendingUri == null) {
            filePathCallback?.onReceiveValue(null)
        }
        else {
            val result = arrayOf(pendingUri!!)
            filePathCallback?.onReceiveValue(result)
        }

        // Reached on both success branches, so the listener is told the upload finished even when
        // null was returned.
        uploadListener.onUploadFinished()
    }

    companion object {
        const val CAMERA_LOG_TAG: String = "CameraCaptureUploader"
    }
}
