/*
 * Lets the page pick existing files through a system picker and returns the chosen URIs to the
 * WebView's file chooser callback. onShowFileChooser builds the WebView's own chooser intent and
 * adds the accepted MIME types to it. When the photo picker is available it starts that intent;
 * otherwise it starts an ACTION_OPEN_DOCUMENT intent that copies those MIME types.
 * onActivityResult parses the selection for the callback, or cancels. No permission is requested,
 * so the permission callback does nothing.
 */
package com.pridalio.android.gamebase.webview.uploader

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.browser.getAcceptedMimeTypes
import com.pridalio.android.gamebase.browser.parseFileChooserResult
import com.pridalio.android.gamebase.webview.WebViewActivity

class MediaUploader(
    context: Context, uploadListener: WebViewActivity.UploadListener,
    permissionErrorListener: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, permissionErrorListener) {
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Rebuilt on every onShowFileChooser call; createOpenDocumentIntent reads its MIME list, so it
     * must be set first.
     */
    private var chooserIntent: Intent? = null
    private fun createOpenDocumentIntent(): Intent {
        val params = chooserIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)

        return Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            if (params != null && params.isNotEmpty()) {
                putExtra(Intent.EXTRA_MIME_TYPES, params)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public override fun onShowFileChooser(
        activity: Activity, filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        Logger.d(MEDIA_LOG_TAG, "MediaUploader.upload()")
        this.filePathCallback = filePathCallback

        // createIntent is skipped when no params were given, leaving chooserIntent null so the
        // putExtra below does nothing.
        chooserIntent = fileChooserParams?.createIntent()
        val acceptedTypes = getAcceptedMimeTypes(fileChooserParams)

        // Only a non-empty list replaces the intent's MIME types; an empty list leaves whatever
        // createIntent set.
        if (acceptedTypes.isNotEmpty()) {
            chooserIntent?.putExtra(Intent.EXTRA_MIME_TYPES, acceptedTypes.toTypedArray())
        }

        // 38601 is the media picker request code
        if (ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(activity)) {
            Logger.i(MEDIA_LOG_TAG, "photoPicker is available.")
            activity.startActivityForResult(chooserIntent, WebViewActivity.REQUEST_CODE_FILE_CHOOSER)
        }
        else {
            Logger.i(MEDIA_LOG_TAG, "photoPicker not available.")
            // The fallback picker still receives the MIME types added to chooserIntent just above.
            activity.startActivityForResult(createOpenDocumentIntent(), WebViewActivity.REQUEST_CODE_FILE_CHOOSER)
        }
    }

    private fun cancelUpload(filePathCallback: ValueCallback<Array<Uri>>?) {
        filePathCallback?.onReceiveValue(null)
        uploadListener.onUploadFinished()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    public override fun onActivityResult(
        requestCode: Int, resultCode: Int, intent: Intent?, filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // Other request codes are ignored and the callback is left open.
        if (requestCode != WebViewActivity.REQUEST_CODE_FILE_CHOOSER) {
            return
        }

        // Success needs both RESULT_OK and a returned intent; clipData carries the items when
        // several files are chosen.
        if (resultCode == Activity.RESULT_OK && intent != null) {
            val result = parseFileChooserResult(intent.clipData, resultCode, intent)
            filePathCallback?.onReceiveValue(result)
            uploadListener.onUploadFinished()
        } else {
            cancelUpload(filePathCallback)
        }
    }

    /**
     * Empty because this uploader never requests a permission.
     */
    override fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) { }

    companion object {
        const val MEDIA_LOG_TAG: String = "MediaUploader"
    }
}
