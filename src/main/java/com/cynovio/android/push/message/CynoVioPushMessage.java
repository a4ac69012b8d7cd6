/*
 * A push message holding an id, an optional title and body, and the remaining data fields as
 * extras. Messages are built directly or through fromData, which pulls the three known keys out of
 * a data map and keeps everything else. The extras map is copied and wrapped as unmodifiable, so
 * the message never changes after construction.
 */
package com.cynovio.android.push.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * A push message: id, title, body and the remaining data fields as extras.
 */
public final class CynoVioPushMessage {

    public static final String KEY_MESSAGE_ID = "messageId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";

    @NonNull
    private final String messageId;
    @Nullable
    private final String title;
    @Nullable
    private final String body;
    @NonNull
    private final Map<String, String> extras;

    public CynoVioPushMessage(@NonNull String messageId, @Nullable String title, @Nullable String body,
                              @NonNull Map<String, String> extras) {
        this.messageId = messageId;
        this.title = title;
        this.body = body;
        // Copying before wrapping means later changes to the caller's map don't show through, and
        // the LinkedHashMap keeps the source map's iteration order.
        this.extras = Collections.unmodifiableMap(new LinkedHashMap<>(extras));
    }

    /**
     * Builds a message from the data fields of a received push: "messageId", "title", "body";
     * the other fields become extras.
     */
    @NonNull
    public static CynoVioPushMessage fromData(@NonNull Map<String, String> data) {
        // Works on a copy so remove() leaves the caller's map untouched, and whatever remains
        // after the three removals becomes the extras. Example: {messageId=7, title=Hi, x=1} gives
        // id "7", title "Hi", a null body and extras {x=1}.
        Map<String, String> extras = new LinkedHashMap<>(data);
        String messageId = extras.remove(KEY_MESSAGE_ID);
        String title = extras.remove(KEY_TITLE);
        String body = extras.remove(KEY_BODY);
        // A push without messageId gets a random UUID, so two such pushes get different ids even
        // when their other fields match.
        return new CynoVioPushMessage(messageId != null ? messageId : UUID.randomUUID().toString(),
                title, body, extras);
    }

    @NonNull
    public String getMessageId() {
        return messageId;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getBody() {
        return body;
    }

    @NonNull
    public Map<String, String> getExtras() {
        return extras;
    }
}
