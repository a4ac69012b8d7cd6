/*
 * FileUploader that opens the system document picker and needs no runtime permission.
 * onShowFileChooser builds an ACTION_OPEN_DOCUMENT intent from the chooser params and starts it
 * with WebViewActivity.REQUEST_CODE_FILE_CHOOSER. onActivityResult reacts only to that code,
 * sending the parsed Uris, or null on cancel, to the WebView callback and then notifying the
 * upload listener. The class keeps no callback itself; the caller passes it in again with the
 * result.
 */
package com.pridalio.android.gamebase.upload

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.annotation.RequiresApi
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.browser.getAcceptedMimeTypes
import com.pridalio.android.gamebase.browser.parseFileChooserResult
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.FileUploader

internal class StorageUploader(
    context: Context,
    uploadListener: WebViewActivity.UploadListener,
    onShowPermissionError: WebViewActivity.PermissionErrorListener
) : FileUploader(context, uploadListener, onShowPermissionError) {
    
    /**
     * Left empty because this uploader never requests permissions, so no result can need handling.
     */
    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // StorageUploader does not need any permission.
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onShowFileChooser(
        activity: Activity,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ) {
        Logger.d("FileUploader","StorageUploader.upload()")

        val mimeTypes: Collection<String> = getAcceptedMimeTypes(fileChooserParams)
        // Multiple selection is allowed only with non-null params whose mode is
        // MODE_OPEN_MULTIPLE.
        val allowMultiple = fileChooserParams != null && fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        // The wildcard type lets any file through; when accept types yield MIME types,
        // EXTRA_MIME_TYPES narrows the picker to them.
        intent.type = "*/*"
        if (mimeTypes.isNotEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.toTypedArray())
        }
        if (allowMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        }
        activity.startActivityForResult(intent, WebViewActivity.REQUEST_CODE_FILE_CHOOSER)
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        filePathCallback: ValueCallback<Array<Uri>>?
    ) {
        // Results for other request codes are ignored here and leave the callback unanswered.
        when (requestCode) {
            // request code of the file chooser started in onShowFileChooser
            WebViewActivity.REQUEST_CODE_FILE_CHOOSER -> {
                // Both branches answer the callback once and then call onUploadFinished; WebView
                // expects onReceiveValue, even with null on cancel, before it will show another
                // chooser.
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    val result = parseFileChooserResult(intent.clipData, resultCode, intent)
                    filePathCallback?.onReceiveValue(result)

                    uploadListener.onUploadFinished()
                } else {
                    filePathCallback?.onReceiveValue(null)
                    uploadListener.onUploadFinished()
                }
            }

            else -> {
                // do nothing.
            }
        }
    }
}
