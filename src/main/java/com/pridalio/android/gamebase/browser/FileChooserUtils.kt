/*
 * Turns web view file-chooser results into URIs and, where possible, into file-system paths, and
 * copies picked or captured files into shared storage. getFilePathFromUri sorts a URI by provider
 * authority or scheme, and most content cases go through queryDataColumn to read the first row's
 * _data column. copyFileToMediaStore exposes a file through a FileProvider URI and streams it with
 * copyUriToUri into a pending MediaStore image row, which is released only after the copy
 * succeeds. getAcceptedMimeTypes and mergeMimeTypes build the chooser's MIME list.
 */
package com.pridalio.android.gamebase.browser

import android.content.ClipData
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.WebChromeClient
import androidx.annotation.RequiresApi
import androidx.core.content.FileProvider
import com.pridalio.android.gamebase.base.log.Logger
import java.io.File
import java.io.IOException

// 웹뷰의 파일 선택 결과와 선택된 파일의 URI를 처리하는 유틸 함수들.
private fun isExternalStorageDocument(uri: Uri): Boolean {
    return "com.android.externalstorage.documents" == uri.authority
}

private fun isDownloadsDocument(uri: Uri): Boolean {
    return "com.android.providers.downloads.documents" == uri.authority
}

private fun isMediaDocument(uri: Uri): Boolean {
    return "com.android.providers.media.documents" == uri.authority
}

private fun isGooglePhotosUri(uri: Uri): Boolean {
    return "com.google.android.apps.photos.content" == uri.authority
}

fun getFilePathFromUri(context: Context?, uri: Uri?): String? {
    if (context == null || uri == null) return null

    // Document URIs are matched by provider authority, and a document URI from any other authority
    // falls through to the final null.
    if (DocumentsContract.isDocumentUri(context, uri)) {
        if (isExternalStorageDocument(uri)) {
            // The document id has the form volume:relative path, so "primary:DCIM/a.jpg" yields
            // the external storage root plus "/DCIM/a.jpg"; any volume other than primary gives
            // null.
            val split = DocumentsContract.getDocumentId(uri).split(":").toTypedArray()
            if ("primary".equals(split[0], true)) {
                return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
            }
        } else if (isDownloadsDocument(uri)) {
            val id = DocumentsContract.getDocumentId(uri)
            val contentUri =
                ContentUris.withAppendedId(
                    Uri.parse("content://downloads/public_downloads"),
                    id.toLongOrNull() ?: return null
                )
            return queryDataColumn(context, contentUri, null, null)
        } else if (isMediaDocument(uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // Media ids look like type:row id, so "image:42" queries the images collection with
            // _id = 42; an unknown type leaves the collection null, which queryDataColumn turns
            // into a null result.
            val split = docId.split(":").toTypedArray()
            val type = split[0]

            val contentUri: Uri? =
                when (type) {
                    "image" -> {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    else -> null
                }

            val selection = "_id=?"
            val selectionArgs = arrayOf(split[1])
            return queryDataColumn(context, contentUri, selection, selectionArgs)
        }
    } else if ("content".equals(uri.scheme, true)) {
        // For this photos authority the last path segment is returned unchanged, with no _data
        // query.
        return if (isGooglePhotosUri(uri)) uri.lastPathSegment else queryDataColumn(context, uri, null, null)
    } else if ("file".equals(uri.scheme, true)) {
        return uri.path
    }
    return null
}

fun parseFileChooserResult(clipData: ClipData?, resultCode: Int, data: Intent?): Array<Uri>? {
    // Multi-selection results arrive in ClipData, which takes priority; otherwise the result goes
    // to the platform parser, which can return null.
    return if (clipData != null) getUrisFromClipData(clipData) else parseChooserResult(resultCode, data)
}

private fun getUrisFromClipData(clipData: ClipData): Array<Uri> {
    val results: MutableList<Uri> = ArrayList()
    for (i in 0 until clipData.itemCount) {
        val item = clipData.getItemAt(i)
        val uri = item.uri
        results.add(uri)
    }
    return results.toTypedArray()
}

private fun parseChooserResult(resultCode: Int, data: Intent?): Array<Uri>? {
    return WebChromeClient.FileChooserParams.parseResult(resultCode, data)
}

@Throws(IOException::class)
fun Uri.copyUriToUri(context: Context, outputUri: Uri): Long {
    val resolver = context.applicationContext.contentResolver
    // If the output stream cannot be opened, the input is never opened and -1 is returned.
    val output = resolver.openOutputStream(outputUri) ?: return -1L
    // Returns the number of bytes copied, or -1 when either stream cannot be opened. The output
    // stream is closed whatever happens to the input.
    return output.use { outStream -> resolver.openInputStream(this)?.use { it.copyTo(outStream) } ?: -1L }
}

@RequiresApi(Build.VERSION_CODES.Q)
fun copyFileToMediaStore(
    context: Context,
    file: File,
    fileProviderAuthority: String
): Boolean {
    val resolver = context.applicationContext.contentResolver
    val collection =
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    val values =
        ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
            // IS_PENDING = 1 keeps the new row hidden from other apps while its bytes are still
            // being written.
            put(MediaStore.Images.Media.IS_PENDING, 1)
        }

    val outputUri: Uri = resolver.insert(collection, values) ?: return false
    val sourceUri: Uri = FileProvider.getUriForFile(context, fileProviderAuthority, file) ?: return false
    try {
        // A negative count means one of the streams could not be opened, so the empty pending row
        // is deleted.
        if (sourceUri.copyUriToUri(context, outputUri) < 0L) {
            resolver.delete(outputUri, null, null)
            return false
        }
        // Clearing first makes the update change only IS_PENDING, which publishes the finished
        // row.
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        resolver.update(outputUri, values, null, null)
        return true
    } catch (e: Exception) {
        Logger.w("CameraCaptureUploader", "failed to copy to MediaStore : ${e.message}")
        // A copy exception also deletes the partly written row, so no pending entry is left
        // behind.
        resolver.delete(outputUri, null, null)
        return false
    }
}

private fun queryDataColumn(context: Context?, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
    if (context == null || uri == null) return null

    // Only the _data column is requested and only the first row is read; use closes the cursor
    // even on the early return, and getColumnIndexOrThrow throws if the column is absent.
    val projection = arrayOf("_data")
    context.contentResolver.query(uri, projection, selection, selectionArgs, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            val cIndex = cursor.getColumnIndexOrThrow("_data")
            return cursor.getString(cIndex)
        }
    }
    return null
}

fun File.scanMediaFile(context: Context) {
    // Scanning runs asynchronously, and the callback logs success when a URI was assigned and
    // failure when the URI is null.
    MediaScannerConnection.scanFile(context, arrayOf(this.toString()), null) { path, uri ->
        if (uri != null) {
            Logger.i("CameraCaptureUploader", "Scanned $path -> $uri: Success")
        } else {
            Logger.w("CameraCaptureUploader", "Scanned $path: Failed")
        }
    }
}

@RequiresApi(21)
private fun getMimeTypesFromIntent(fileChooserParams: WebChromeClient.FileChooserParams): Array<String>? {
    val createIntent = fileChooserParams.createIntent()
    return createIntent?.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)
}

@RequiresApi(21)
fun getAcceptedMimeTypes(fileChooserParams: WebChromeClient.FileChooserParams?): List<String> {
    if (fileChooserParams == null) return emptyList()
    val webAcceptTypes = fileChooserParams.acceptTypes
    // MIME types from the chooser intent win and the page's raw accept types are the fallback, but
    // the accept types are always passed on for the .hwp check.
    val nativeMimeTypes = getMimeTypesFromIntent(fileChooserParams) ?: webAcceptTypes ?: emptyArray()
    return mergeMimeTypes(nativeMimeTypes, webAcceptTypes)
}

fun mergeMimeTypes(
    nativeMimeTypes: Array<String>,
    webAcceptTypes: Array<String>
): List<String> {
    val mimeTypes = nativeMimeTypes.map { type ->
        if (type == "audio/wav") "audio/x-wav" else type
    }.toMutableList()

    if (webAcceptTypes.contains(".hwp")) {
        mimeTypes.add("application/x-hwp")
    }

    return mimeTypes.toList()
}
