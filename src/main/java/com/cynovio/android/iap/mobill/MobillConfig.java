package com.cynovio.android.iap.mobill;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Where the IAP ("mobill") server is. A forced URL wins; otherwise the app manifest's meta-data
 * {@code com.cynovio.iap.server_url.<zone>} (alpha, beta, real) or, for every zone,
 * {@code com.cynovio.iap.server_url} gives the base URL.
 */
public final class MobillConfig {
    public static final String META_DATA_SERVER_URL = "com.cynovio.iap.server_url";

    @Nullable
    private static volatile URL forcedUrl;

    private MobillConfig() {
    }

    /**
     * Forces the server base URL for every zone; null returns to the zone settings.
     *
     * @throws MalformedURLException when the URL can't be parsed; the forced URL is then unchanged.
     */
    public static void setForcedUrl(@Nullable String url) throws MalformedURLException {
        forcedUrl = url == null ? null : new URL(url);
    }

    /**
     * Returns the server base URL for the zone, without a trailing slash, or null when none is set.
     */
    @Nullable
    public static String getServerUrl(@NonNull Context context, @NonNull ServiceZone zone) {
        URL forced = forcedUrl;
        if (forced != null) {
            return trimSlash(forced.toString());
        }
        Bundle metaData = readMetaData(context);
        if (metaData == null) {
            return null;
        }
        String url = metaData.getString(META_DATA_SERVER_URL + "." + zone.name().toLowerCase(Locale.ROOT));
        if (url == null || url.isEmpty()) {
            url = metaData.getString(META_DATA_SERVER_URL);
        }
        return url == null || url.isEmpty() ? null : trimSlash(url);
    }

    /**
     * Returns the sandbox server's base URL, meta-data {@code com.cynovio.iap.server_url.sandbox},
     * or null when none is set.
     */
    @Nullable
    public static String getSandboxUrl(@NonNull Context context) {
        Bundle metaData = readMetaData(context);
        return metaData == null ? null : metaData.getString(META_DATA_SERVER_URL + ".sandbox");
    }

    @NonNull
    private static String trimSlash(@NonNull String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    @Nullable
    private static Bundle readMetaData(@NonNull Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
