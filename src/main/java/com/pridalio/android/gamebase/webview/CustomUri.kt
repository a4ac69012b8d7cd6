package com.pridalio.android.gamebase.webview

/**
 * A URI string that may use any scheme, including ones android.net.Uri or java.net.URI refuse.
 */
class CustomUri(private val uriString: String) {
    /**
     * The part before the first ':', or null when there is none or it is empty.
     */
    fun scheme(): String? {
        val index = uriString.indexOf(':')
        return if (index <= 0) null else uriString.substring(0, index)
    }
}
