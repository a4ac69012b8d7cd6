/*
 * Immutable description of one push token's registration on the server. Push type, token and
 * agreement are required, while the user, locale fields and registration time may each be null.
 * Every field is set once in the constructor and only read back through getters.
 */
package com.cynovio.android.push;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A token's registration on the push server.
 */
public final class TokenInfo {

    @NonNull
    private final String pushType;
    @NonNull
    private final String token;
    @Nullable
    private final String userId;
    @Nullable
    private final String country;
    @Nullable
    private final String language;
    @Nullable
    private final String timezone;
    /**
     * Kept as the raw string that was passed in and never parsed here, so any date handling is
     * left to the caller.
     */
    @Nullable
    private final String registeredDateTime;
    /**
     * Required like pushType and token; the getter returns the same instance that was passed in,
     * not a copy.
     */
    @NonNull
    private final PushAgreement agreement;

    public TokenInfo(@NonNull String pushType, @NonNull String token, @Nullable String userId,
                     @Nullable String country, @Nullable String language, @Nullable String timezone,
                     @Nullable String registeredDateTime, @NonNull PushAgreement agreement) {
        this.pushType = pushType;
        this.token = token;
        this.userId = userId;
        this.country = country;
        this.language = language;
        this.timezone = timezone;
        this.registeredDateTime = registeredDateTime;
        this.agreement = agreement;
    }

    @NonNull
    public String getPushType() {
        return pushType;
    }

    @NonNull
    public String getToken() {
        return token;
    }

    @Nullable
    public String getUserId() {
        return userId;
    }

    @Nullable
    public String getCountry() {
        return country;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    @Nullable
    public String getTimezone() {
        return timezone;
    }

    @Nullable
    public String getRegisteredDateTime() {
        return registeredDateTime;
    }

    @NonNull
    public PushAgreement getAgreement() {
        return agreement;
    }
}
