package com.pridalio.android.gamebase.imagenotice.data

/**
 * The ways image notices are shown; the name is the server's "type" and the key of the stored
 * next show times.
 */
enum class ImageNoticeType {
    /** One popup per page, shown one after another. */
    POPUP,
    /** All pages in one popup that rolls through them. */
    ROLLING
}
