package com.pridalio.android.gamebase.webview.uploader

/**
 * Media categories a web page's file input can ask for.
 */
enum class MediaType {
    IMAGE,
    VIDEO,
    AUDIO
}
