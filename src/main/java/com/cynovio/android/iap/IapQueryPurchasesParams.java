/*
 * Holds the options of a purchase query, a single flag set through a Builder. The flag is false by
 * default, so build() on a fresh builder asks for this store's purchases only.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

/**
 * Purchase query options.
 */
public final class IapQueryPurchasesParams {
    private final boolean queryAllStores;

    private IapQueryPurchasesParams(boolean queryAllStores) {
        this.queryAllStores = queryAllStores;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Whether purchases made in every store are included, not only this store's.
     */
    public boolean isQueryAllStores() {
        return queryAllStores;
    }

    public static final class Builder {
        private boolean queryAllStores;

        @NonNull
        public Builder setQueryAllStores(boolean queryAllStores) {
            this.queryAllStores = queryAllStores;
            return this;
        }

        @NonNull
        public IapQueryPurchasesParams build() {
            // Each build copies the flag, so one builder can produce params with different values.
            return new IapQueryPurchasesParams(queryAllStores);
        }
    }
}
