package com.pridalio.android.gamebase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The game's settings for {@link Gamebase#initialize}: app id, app version, store code, popup flags,
 * display language, zone and the game-platform server's web-socket URL. When no server URL is set here,
 * the manifest meta-data {@value #META_DATA_SERVER_URL} gives it.
 */
public final class GamebaseConfiguration {
    /** Manifest meta-data key of the server's web-socket URL (used when the builder sets none). */
    public static final String META_DATA_SERVER_URL = "com.pridalio.gamebase.server_url";

    private final String appId;
    private final String appVersion;
    private final String storeCode;
    private final boolean enablePopup;
    private final boolean enableLaunchingStatusPopup;
    private final boolean enableBanPopup;
    @Nullable
    private final String displayLanguageCode;
    @Nullable
    private final String serverUrl;
    private final String zoneType;

    private GamebaseConfiguration(Builder builder) {
        this.appId = builder.appId;
        this.appVersion = builder.appVersion;
        this.storeCode = builder.storeCode;
        this.enablePopup = builder.enablePopup;
        this.enableLaunchingStatusPopup = builder.enableLaunchingStatusPopup;
        this.enableBanPopup = builder.enableBanPopup;
        this.displayLanguageCode = builder.displayLanguageCode;
        this.serverUrl = builder.serverUrl;
        this.zoneType = builder.zoneType;
    }

    public static Builder newBuilder(@NonNull String appId, @NonNull String appVersion) {
        return new Builder(appId, appVersion, "GG");
    }

    public static Builder newBuilder(@NonNull String appId, @NonNull String appVersion, @NonNull String storeCode) {
        return new Builder(appId, appVersion, storeCode);
    }

    public String getAppID() {
        return appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public boolean isEnablePopup() {
        return enablePopup;
    }

    public boolean isEnableLaunchingStatusPopup() {
        return enableLaunchingStatusPopup;
    }

    public boolean isEnableBanPopup() {
        return enableBanPopup;
    }

    @Nullable
    public String getDisplayLanguageCode() {
        return displayLanguageCode;
    }

    /**
     * The game-platform server's web-socket URL (ws:// or wss://), or null to use the manifest meta-data.
     */
    @Nullable
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * The zone ("alpha", "beta" or "real").
     */
    public String getZoneType() {
        return zoneType;
    }

    @Override
    public String toString() {
        return "GamebaseConfiguration{appId=" + appId + ", appVersion=" + appVersion + ", storeCode=" + storeCode
                + ", enablePopup=" + enablePopup + ", enableLaunchingStatusPopup=" + enableLaunchingStatusPopup
                + ", enableBanPopup=" + enableBanPopup + ", displayLanguageCode=" + displayLanguageCode
                + ", serverUrl=" + serverUrl + ", zoneType=" + zoneType + "}";
    }

    /**
     * Builds a {@link GamebaseConfiguration}.
     */
    public static final class Builder {
        private final String appId;
        private final String appVersion;
        private String storeCode;
        private boolean enablePopup = false;
        private boolean enableLaunchingStatusPopup = true;
        private boolean enableBanPopup = true;
        private String displayLanguageCode;
        private String serverUrl;
        private String zoneType = "real";

        private Builder(String appId, String appVersion, String storeCode) {
            this.appId = appId;
            this.appVersion = appVersion;
            this.storeCode = storeCode;
        }

        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        public Builder enablePopup(boolean enable) {
            this.enablePopup = enable;
            return this;
        }

        public Builder enableLaunchingStatusPopup(boolean enable) {
            this.enableLaunchingStatusPopup = enable;
            return this;
        }

        public Builder enableBanPopup(boolean enable) {
            this.enableBanPopup = enable;
            return this;
        }

        public Builder setDisplayLanguageCode(@Nullable String displayLanguageCode) {
            this.displayLanguageCode = displayLanguageCode;
            return this;
        }

        public Builder setServerUrl(@Nullable String serverUrl) {
            this.serverUrl = serverUrl;
            return this;
        }

        public Builder setZoneType(@NonNull String zoneType) {
            this.zoneType = zoneType;
            return this;
        }

        public GamebaseConfiguration build() {
            return new GamebaseConfiguration(this);
        }
    }
}
