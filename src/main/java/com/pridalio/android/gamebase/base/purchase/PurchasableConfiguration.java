/*
 * An immutable options object made through its Builder. The one flag defaults to false, so
 * newBuilder().build() keeps queries to the current store.
 */
package com.pridalio.android.gamebase.base.purchase;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Options of the purchase queries.
 */
public class PurchasableConfiguration extends ValueObject {
    private final boolean allStores;

    private PurchasableConfiguration(boolean allStores) {
        this.allStores = allStores;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Whether purchases made in every store are included, not only the current store's.
     */
    public boolean isAllStores() {
        return allStores;
    }

    public static class Builder {
        private boolean allStores = false;

        @NonNull
        public Builder setAllStores(boolean allStores) {
            this.allStores = allStores;
            // Returns the same builder so calls can be chained; build() copies the flag, so later
            // setter calls leave configurations already built unchanged.
            return this;
        }

        @NonNull
        public PurchasableConfiguration build() {
            return new PurchasableConfiguration(allStores);
        }
    }
}
