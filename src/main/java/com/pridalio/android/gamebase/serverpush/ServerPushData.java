/*
 * Holds one server push as an immutable value that is assembled through the nested Builder. The
 * Builder takes the push id, type, event name and queue name in its constructor, optional setters
 * add the flags, user data and platform, and build copies the Builder's current fields into a new
 * ServerPushData. copyWith starts a separate Builder with another push id and leaves its source
 * unchanged. Every string may be null, and every flag is false unless its setter was called.
 */
package com.pridalio.android.gamebase.serverpush;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A push the server sent over the web socket.
 */
public class ServerPushData extends ValueObject {
    @Nullable
    private final String pushId;
    @Nullable
    private final String type;
    @Nullable
    private final String pushEventName;
    @Nullable
    private final String queueName;
    /**
     * The four flags come straight from the Builder's setters; none of them depends on another.
     */
    private final boolean expectAck;
    private final boolean silentPush;
    private final boolean message;
    private final boolean isDurable;
    @Nullable
    private final String userData;
    @Nullable
    private final String platform;

    /**
     * Copies each Builder field once, so changing the Builder after build does not affect this
     * object.
     */
    private ServerPushData(Builder builder) {
        this.pushId = builder.pushId;
        this.type = builder.type;
        this.pushEventName = builder.pushEventName;
        this.queueName = builder.queueName;
        this.expectAck = builder.expectAck;
        this.silentPush = builder.silentPush;
        this.message = builder.message;
        this.isDurable = builder.isDurable;
        this.userData = builder.userData;
        this.platform = builder.platform;
    }

    @Nullable
    public String getPushId() {
        return pushId;
    }

    @Nullable
    public String getType() {
        return type;
    }

    @Nullable
    public String getPushEventName() {
        return pushEventName;
    }

    @Nullable
    public String getQueueName() {
        return queueName;
    }

    public boolean isExpectAck() {
        return expectAck;
    }

    public boolean isSilentPush() {
        return silentPush;
    }

    /**
     * Whether the push is a message meant to be shown to the user.
     */
    public boolean isMessage() {
        return message;
    }

    public boolean isDurable() {
        return isDurable;
    }

    @Nullable
    public String getUserData() {
        return userData;
    }

    @Nullable
    public String getPlatform() {
        return platform;
    }

    /**
     * Builds a {@link ServerPushData}.
     */
    public static class Builder {
        /**
         * Only the constructor and copyWith set pushId; no setter changes it.
         */
        private String pushId;
        /**
         * Type, event name and queue name are fixed when the Builder is created, and copyWith
         * carries them over unchanged.
         */
        private final String type;
        private final String pushEventName;
        private final String queueName;
        /**
         * Every flag stays false unless its setter is called.
         */
        private boolean expectAck;
        private boolean silentPush;
        private boolean message;
        private boolean isDurable;
        private String userData;
        private String platform;

        /**
         * Only these four values are required, and any of them may be null.
         */
        public Builder(@Nullable String pushId, @Nullable String type, @Nullable String pushEventName, @Nullable String queueName) {
            this.pushId = pushId;
            this.type = type;
            this.pushEventName = pushEventName;
            this.queueName = queueName;
        }

        /**
         * A new builder with the same values as {@code source} but the given push id.
         */
        public static Builder copyWith(Builder source, String pushId) {
            // Passes the new push id together with the source's three fixed strings, then copies
            // the six optional fields one by one; a field added to the Builder must also be copied
            // here.
            Builder copy = new Builder(pushId, source.type, source.pushEventName, source.queueName);
            copy.expectAck = source.expectAck;
            copy.silentPush = source.silentPush;
            copy.message = source.message;
            copy.isDurable = source.isDurable;
            copy.userData = source.userData;
            copy.platform = source.platform;
            return copy;
        }

        /**
         * Each setter returns this so that calls can be chained before build.
         */
        public Builder setExpectAck(boolean expectAck) {
            this.expectAck = expectAck;
            return this;
        }

        public Builder setSilentPush(boolean silentPush) {
            this.silentPush = silentPush;
            return this;
        }

        public Builder setMessage(boolean message) {
            this.message = message;
            return this;
        }

        public Builder setDurable(boolean durable) {
            this.isDurable = durable;
            return this;
        }

        public Builder setUserData(@Nullable String userData) {
            this.userData = userData;
            return this;
        }

        public Builder setPlatform(@Nullable String platform) {
            this.platform = platform;
            return this;
        }

        /**
         * Each call makes a new object from the current field values, so one Builder can produce
         * several values that differ.
         */
        public ServerPushData build() {
            return new ServerPushData(this);
        }
    }
}
