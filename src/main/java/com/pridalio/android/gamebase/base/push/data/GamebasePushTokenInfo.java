package com.pridalio.android.gamebase.base.push.data;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * This device's push token as registered on the push server.
 */
public class GamebasePushTokenInfo extends ValueObject {

    /** Push type, e.g. "FCM". */
    public String pushType;
    public String token;
    @Nullable
    public String userId;
    @Nullable
    public String deviceCountryCode;
    @Nullable
    public String timezone;
    @Nullable
    public String registeredDateTime;
    @Nullable
    public String languageCode;
    public Agreement agreement;

    /**
     * What the user agreed to receive.
     */
    public static class Agreement extends ValueObject {
        public boolean pushEnabled;
        public boolean adAgreement;
        public boolean adAgreementNight;
    }
}
