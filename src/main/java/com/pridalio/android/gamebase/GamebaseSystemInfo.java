/*
 * Keeps one process-wide holder of app and device facts. `initialize` copies the app id, app
 * version, store code and zone type from the configuration, and keeps the application context that
 * the telephony lookups need. Device facts such as model, OS version, locale country and language
 * are read from the system on each call. The device key and guest UUID are made once and kept in
 * preferences through `storedUuid`. Launching state, display language and network name are fetched
 * from CoreProvider and NetworkWrapper at call time, so they follow whatever those hold when
 * asked.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.language.GamebaseLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Locale;
import java.util.UUID;

/**
 * App, SDK and device facts the SDK sends to the server and shows to the game. The app values come
 * from the {@link GamebaseConfiguration} given at initialization; the device values from the system.
 */
public final class GamebaseSystemInfo {
    private static final String SDK_VERSION = "2.65.1";
    private static final String SERVER_API_VERSION = "v1.5.0";
    private static final String OS_CODE = "AOS";
    private static final String KEY_DEVICE_KEY = "gamebase_device_key";
    private static final String KEY_GUEST_UUID = "gamebase_guest_uuid";
    /**
     * Marker returned by both country lookups when no country is known; `getCountryCode` compares
     * against it to decide whether to fall back from the SIM to the locale.
     */
    private static final String UNKNOWN_COUNTRY = "ZZ";

    private static final GamebaseSystemInfo INSTANCE = new GamebaseSystemInfo();

    @Nullable
    private Context applicationContext;
    @Nullable
    private String appId;
    @Nullable
    private String appVersion;
    @Nullable
    private String storeCode;
    /**
     * Starts as "real" so `getZoneType` has a value before `initialize`; `initialize` overwrites
     * it with whatever the configuration returns.
     */
    private String zoneType = "real";
    @Nullable
    private GamebaseLanguage gamebaseLanguage;

    private GamebaseSystemInfo() {
    }

    public static GamebaseSystemInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Takes the app values of the configuration; called by {@link CoreProvider#initialize}.
     */
    synchronized void initialize(@NonNull Context context, @NonNull GamebaseConfiguration configuration) {
        // Keeping the application context rather than the passed one avoids holding an activity in
        // this singleton; the given context is used only when `getApplicationContext` returns
        // null.
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = configuration.getAppID();
        this.appVersion = configuration.getAppVersion();
        this.storeCode = configuration.getStoreCode();
        this.zoneType = configuration.getZoneType();
        // Clears the cached language so the next `getGamebaseLanguage` builds a new one against
        // the context and display language set up by this initialization.
        this.gamebaseLanguage = null;
    }

    @Nullable
    public String getAppId() {
        return appId;
    }

    @Nullable
    public String getAppVersion() {
        return appVersion;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getServerApiVersion() {
        return SERVER_API_VERSION;
    }

    @Nullable
    public String getStoreCode() {
        return storeCode;
    }

    /**
     * Not synchronized, unlike `initialize`; a later `initialize` replaces this value with the
     * configuration's store code.
     */
    public void setStoreCode(String storeCode) {
        this.storeCode = storeCode;
    }

    public String getZoneType() {
        return zoneType;
    }

    /**
     * True when the launching says the app runs in the sandbox.
     */
    public boolean isSandbox() {
        // Reads the launching info at each call. This returns false before any launching info is
        // held, or when its app type code differs from the sandbox code (compared without case).
        LaunchingInfo launchingInfo = CoreProvider.getInstance().getLaunchingInfo();
        return launchingInfo != null && LaunchingInfo.APP_TYPE_CODE_SANDBOX.equalsIgnoreCase(launchingInfo.getAppTypeCode());
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getOsCodeForGamebaseServer() {
        return OS_CODE;
    }

    /**
     * The USIM's country, or the device's when there is no USIM.
     */
    public String getCountryCode() {
        // Example: a SIM reporting "kr" gives "KR". With no SIM country or no telephony service
        // the USIM lookup yields "ZZ" and the locale country is used instead, which may itself be
        // "ZZ".
        String usim = getCountryCodeOfUSIM();
        if (!UNKNOWN_COUNTRY.equals(usim)) {
            return usim;
        }
        return getCountryCodeOfDevice();
    }

    public String getCountryCodeOfDevice() {
        String country = Locale.getDefault().getCountry();
        // Upper-casing with Locale.US keeps the result independent of the default locale's case
        // rules, such as the Turkish dotted i.
        return country == null || country.isEmpty() ? UNKNOWN_COUNTRY : country.toUpperCase(Locale.US);
    }

    public String getCountryCodeOfUSIM() {
        TelephonyManager telephony = telephony();
        // Null when `initialize` has not run or the telephony service is unavailable; both cases
        // fall through to the unknown marker.
        String country = telephony != null ? telephony.getSimCountryIso() : null;
        return country == null || country.isEmpty() ? UNKNOWN_COUNTRY : country.toUpperCase(Locale.US);
    }

    public String getDeviceLanguageCode() {
        return Locale.getDefault().getLanguage();
    }

    @Nullable
    public String getDisplayLanguageCode() {
        // Asks CoreProvider each time, so it follows display-language changes made after
        // initialization.
        return CoreProvider.getInstance().getDisplayLanguage().getDisplayLanguageCode();
    }

    /**
     * The network operator's MCC+MNC, or "NONE".
     */
    public String getCarrierCode() {
        TelephonyManager telephony = telephony();
        String operator = telephony != null ? telephony.getNetworkOperator() : null;
        // An empty operator string is reported as "NONE", the same as a missing telephony service.
        return operator == null || operator.isEmpty() ? "NONE" : operator;
    }

    /**
     * The network operator's name, or "NONE".
     */
    public String getCarrierName() {
        TelephonyManager telephony = telephony();
        String name = telephony != null ? telephony.getNetworkOperatorName() : null;
        return name == null || name.isEmpty() ? "NONE" : name;
    }

    public String getNetworkOperatorName() {
        // Same value as `getCarrierName`, including its "NONE" fallback.
        return getCarrierName();
    }

    /**
     * The active network's kind: "WIFI", "MOBILE", another type name, or "NOT".
     */
    public String getNetworkName() {
        return NetworkWrapper.getInstance().getTypeName();
    }

    /**
     * A key made once per installation and kept in the preferences.
     */
    public String getDeviceKey() {
        // Shares `storedUuid` with `getGuestUUID` but under its own preference key, so the two
        // values are generated and stored independently.
        return storedUuid(KEY_DEVICE_KEY);
    }

    /**
     * The guest account's id for this installation, made once and kept in the preferences.
     */
    public String getGuestUUID() {
        return storedUuid(KEY_GUEST_UUID);
    }

    public synchronized GamebaseLanguage getGamebaseLanguage() {
        if (gamebaseLanguage == null) {
            // Built lazily on first call; if `initialize` has not run, `applicationContext` is
            // still null and is passed as is.
            gamebaseLanguage = new GamebaseLanguage(applicationContext, CoreProvider.getInstance().getDisplayLanguage());
        }
        return gamebaseLanguage;
    }

    /**
     * Static and synchronized on the class, so two threads asking for the same key at once cannot
     * each generate and store a different UUID. An empty stored value is treated like a missing
     * one and replaced.
     */
    private static synchronized String storedUuid(String key) {
        String value = PreferencesUtil.getString(key, null);
        if (value == null || value.isEmpty()) {
            value = UUID.randomUUID().toString();
            PreferencesUtil.putString(key, value);
        }
        return value;
    }

    @Nullable
    private TelephonyManager telephony() {
        // Reads the field once into a local so a concurrent `initialize` cannot change it between
        // the null check and the use.
        Context context = applicationContext;
        if (context == null) {
            return null;
        }
        try {
            // Any exception from `getSystemService` becomes null, which every caller here treats
            // as no telephony.
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return null;
        }
    }
}
