package com.cynovio.android.iap.google;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The user purchases are made for. The user key, recorded in each purchase as the obfuscated
 * account id, is the hex SHA-256 digest of the user id.
 */
public final class UserInfo {
    @Nullable
    private final String userId;
    @NonNull
    private final String userKey;

    public UserInfo(@Nullable String userId) {
        this.userId = userId;
        this.userKey = userId == null ? "" : sha256Hex(userId);
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @NonNull
    public String getUserKey() {
        return userKey;
    }

    @NonNull
    private static String sha256Hex(@NonNull String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    @Override
    public String toString() {
        return "UserInfo{userId=" + userId + "}";
    }
}
