/*
 * Reports the device's network state by asking ConnectivityManager for the active network on every
 * call, using the application context held by CoreProvider. The three public queries share
 * `activeNetwork`. A missing context, a missing manager, an exception and a network that is not
 * connected all count as no network.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.Nullable;

/**
 * The device's network state for {@code Gamebase.Network}.
 */
public final class NetworkWrapper {
    /** No network. */
    public static final int TYPE_NOT = -1;
    /**
     * Same values as the platform constants, so `getType` results compare directly against them.
     */
    public static final int TYPE_MOBILE = ConnectivityManager.TYPE_MOBILE;
    public static final int TYPE_WIFI = ConnectivityManager.TYPE_WIFI;

    private static final NetworkWrapper INSTANCE = new NetworkWrapper();

    private NetworkWrapper() {
    }

    public static NetworkWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * The active network's type (ConnectivityManager.TYPE_*), or {@link #TYPE_NOT}.
     */
    @SuppressWarnings("deprecation")
    public int getType() {
        NetworkInfo info = activeNetwork();
        // A network that exists but is not connected still reports TYPE_NOT, not its own type.
        return info != null && info.isConnected() ? info.getType() : TYPE_NOT;
    }

    /**
     * "WIFI", "MOBILE", another type's name, or "NOT".
     */
    @SuppressWarnings("deprecation")
    public String getTypeName() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) {
            return "NOT";
        }
        String name = info.getTypeName();
        // Upper-cased with Locale.US, so type names "wifi" and "WIFI" both become "WIFI".
        return name == null ? "NOT" : name.toUpperCase(java.util.Locale.US);
    }

    @SuppressWarnings("deprecation")
    public boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    @Nullable
    @SuppressWarnings("deprecation")
    private NetworkInfo activeNetwork() {
        Context context = CoreProvider.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager != null ? manager.getActiveNetworkInfo() : null;
        } catch (Exception e) {
            return null;
        }
    }
}
