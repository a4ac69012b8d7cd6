/*
 * Holds the fixed settings of one IAP service, made through a Builder. The Builder swaps the
 * context for the application context, sets the service zone to REAL by default and will not build
 * without a non-empty app key and store code. The purchases listener is optional and may stay
 * null.
 */
package com.cynovio.android.iap;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;

/**
 * Settings of an IAP service: app key, store code, service zone and the purchases listener.
 */
public final class IapConfiguration {
    @NonNull
    private final Context context;
    @NonNull
    private final String appKey;
    @NonNull
    private final String storeCode;
    @NonNull
    private final ServiceZone serviceZone;
    @Nullable
    private final IapService.PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * Copies the builder's fields once, so changes made to the builder afterwards do not reach a
     * configuration that is already built.
     */
    private IapConfiguration(@NonNull Builder builder) {
        this.context = builder.context;
        this.appKey = builder.appKey;
        this.storeCode = builder.storeCode;
        this.serviceZone = builder.serviceZone;
        this.purchasesUpdatedListener = builder.purchasesUpdatedListener;
    }

    @NonNull
    public static Builder newBuilder(@NonNull Context context) {
        return new Builder(context);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @Nullable
    public IapService.PurchasesUpdatedListener getPurchasesUpdatedListener() {
        return purchasesUpdatedListener;
    }

    public static final class Builder {
        @NonNull
        private final Context context;
        private String appKey;
        private String storeCode;
        /**
         * Stays REAL unless setServiceZone picks ALPHA or BETA.
         */
        @NonNull
        private ServiceZone serviceZone = ServiceZone.REAL;
        private IapService.PurchasesUpdatedListener purchasesUpdatedListener;

        private Builder(@NonNull Context context) {
            // Keeps the application context when there is one, so the configuration does not hold
            // a shorter-lived context such as an activity. A context with no application context
            // is kept as given.
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            this.appKey = appKey;
            return this;
        }

        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * Passing null clears a listener that was set earlier.
         */
        @NonNull
        public Builder setPurchasesUpdatedListener(@Nullable IapService.PurchasesUpdatedListener listener) {
            this.purchasesUpdatedListener = listener;
            return this;
        }

        /**
         * @throws IllegalArgumentException when the app key or the store code is missing.
         */
        @NonNull
        public IapConfiguration build() {
            // Both null and empty are refused, e.g. setAppKey("") followed by build() throws. The
            // checks run in this order, so when both values are missing the message names the app
            // key.
            if (appKey == null || appKey.isEmpty()) {
                throw new IllegalArgumentException("App key cannot be null or empty.");
            }
            if (storeCode == null || storeCode.isEmpty()) {
                throw new IllegalArgumentException("Store code cannot be null or empty.");
            }
            return new IapConfiguration(this);
        }
    }
}
