/*
 * Picks the FileUploader for one WebView file-chooser request from its FileChooserParams. Null
 * params mean no filter, so the storage picker is used. When capture is enabled the camera
 * uploader wins regardless of accept types; otherwise MediaUploader is chosen only if
 * MediaTypeFilter accepts every accept type, and StorageUploader handles anything else. Each
 * uploader gets the same context and listeners.
 */
package com.pridalio.android.gamebase.upload

import android.content.Context
import android.os.Build
import android.webkit.WebChromeClient
import androidx.annotation.RequiresApi
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.uploader.CameraCaptureUploader
import com.pridalio.android.gamebase.webview.uploader.FileUploader
import com.pridalio.android.gamebase.webview.uploader.MediaUploader

internal class FileUploaderFactory {

    companion object {
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        fun createUploader(
            context: Context,
            fileChooserParams: WebChromeClient.FileChooserParams?,
            uploadListener: WebViewActivity.UploadListener,
            onShowPermissionError: WebViewActivity.PermissionErrorListener
        ): FileUploader {
            return if (fileChooserParams == null) {
                // 'fileChooserParams' is optional parameter.
                // So, if it is empty, it will allow all MIME types.
                StorageUploader(context, uploadListener, onShowPermissionError)
            } else {
                if (fileChooserParams.isCaptureEnabled) {
                    CameraCaptureUploader(context, uploadListener, onShowPermissionError)
                } else {
                    val acceptedMimeTypes = fileChooserParams.acceptTypes
                    if (MediaTypeFilter.isSupportedAcceptType(acceptedMimeTypes)) {
                        MediaUploader(context, uploadListener, onShowPermissionError)
                    } else {
                        StorageUploader(context, uploadListener, onShowPermissionError)
                    }
                }
            }
        }
    }
}
