/*
 * Holds the launching notice's title, message and URL; each may be null and is returned unchanged
 * by its getter.
 */
package com.pridalio.android.gamebase.launching.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Notice of the launching ("launching.notice").
 */
public class LaunchingNoticeInfo extends ValueObject {
    @Nullable
    String title;
    @Nullable
    String message;
    @Nullable
    String url;

    public LaunchingNoticeInfo() {
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public String getUrl() {
        return url;
    }
}
