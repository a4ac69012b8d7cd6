/*
 * Classifies entries of an HTML accept list as audio, image or video. An entry containing a slash
 * is treated as a MIME type and judged only by the part before the first slash; otherwise an entry
 * containing a dot must exactly equal a listed extension; anything else never matches.
 * acceptsMediaType asks whether any entry fits one media type, while isSupportedAcceptType asks
 * whether every entry fits some media type.
 */
package com.pridalio.android.gamebase.upload

import com.pridalio.android.gamebase.webview.uploader.MediaType

internal object MediaTypeFilter {
    private val MEDIA_CATEGORIES = setOf("audio", "image", "video")
    private val IMAGE_EXTENSIONS: Set<String> = setOf(
        ".avif",
        ".bmp",
        ".gif",
        ".ico",
        ".jpeg",
        ".jpg", 
        ".png",
        ".svg",
        ".tif",
        ".tiff",
        ".webp"
    )
    private val VIDEO_EXTENSIONS: Set<String> = setOf(
        ".avi",
        ".mp4",
        ".mpeg",
        ".ogv",
        ".ts",
        ".webm",
        ".3gp",
        ".3g2"
    )
    private val AUDIO_EXTENSIONS: Set<String> = setOf(
        ".aac",
        ".mid",
        ".midi",
        ".mp3",
        ".mpeg",
        ".oga",
        ".opus",
        ".wav",
        ".weba",
        ".3gp",
        ".3g2"
    )

    /**
     * The union drops duplicates such as .mpeg, .3gp and .3g2, which sit in both video and audio
     * sets; matching is case-sensitive, so .PNG is not found.
     */
    private val ALL_EXTENSIONS = IMAGE_EXTENSIONS + VIDEO_EXTENSIONS + AUDIO_EXTENSIONS

    @JvmStatic
    fun acceptsMediaType(acceptTypes: Array<String>, targetType: MediaType): Boolean {
        val (extensions, category) = when (targetType) {
            MediaType.IMAGE -> IMAGE_EXTENSIONS to "image"
            MediaType.VIDEO -> VIDEO_EXTENSIONS to "video"
            MediaType.AUDIO -> AUDIO_EXTENSIONS to "audio"
        }

        // Example: for IMAGE, image/png matches by category and .mp4 does not, so the result is
        // true; for AUDIO, video/mp4 fails because the category is video. An empty array returns
        // false.
        return acceptTypes.any { acceptType ->
            when {
                // Category(image, audio, video, text ...)
                "/" in acceptType -> category == acceptType.substringBefore("/")
                // Extension
                "." in acceptType -> acceptType in extensions

                else -> false
            }
        }
    }

    @JvmStatic
    fun isSupportedAcceptType(acceptTypes: Array<String>): Boolean {
        // An empty array returns true because all holds vacuously; one entry such as text/plain
        // makes the whole list unsupported.
        return acceptTypes.all { acceptType ->
            when {
                // Category(image, audio, video, text ...)
                "/" in acceptType -> acceptType.substringBefore("/") in MEDIA_CATEGORIES
                // Extension
                "." in acceptType -> acceptType in ALL_EXTENSIONS
                else -> false
            }
        }
    }
}
