package com.pridalio.android.gamebase.base.push;

import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * What the user agrees to receive by push, and the language pushes are sent in.
 */
public class PushConfiguration extends ValueObject {

    /** Whether the user receives pushes at all. */
    public boolean pushEnabled;
    /** Whether the user receives advertising pushes. */
    public boolean adAgreement;
    /** Whether the user receives advertising pushes at night. */
    public boolean adAgreementNight;
    /** The language pushes are sent in; null = the device language. */
    @Nullable
    public String displayLanguageCode;

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight) {
        this(pushEnabled, adAgreement, adAgreementNight, null);
    }

    public PushConfiguration(boolean pushEnabled, boolean adAgreement, boolean adAgreementNight,
                             @Nullable String displayLanguageCode) {
        this.pushEnabled = pushEnabled;
        this.adAgreement = adAgreement;
        this.adAgreementNight = adAgreementNight;
        this.displayLanguageCode = displayLanguageCode;
    }
}
