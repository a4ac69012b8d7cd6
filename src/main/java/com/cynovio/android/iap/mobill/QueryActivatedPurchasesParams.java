/*
 * Concrete query type with no fields of its own: its body comes wholly from QueryPurchasesParams,
 * userId when set plus queryAllStores.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * Query of the user's activated (subscription) purchases.
 */
public final class QueryActivatedPurchasesParams extends QueryPurchasesParams {
    private QueryActivatedPurchasesParams(@NonNull Builder builder) {
        super(builder);
    }

    /**
     * Created with new; its setters return Builder<QueryActivatedPurchasesParams>, so a chained
     * build() still yields this type.
     */
    public static final class Builder extends QueryPurchasesParams.Builder<QueryActivatedPurchasesParams> {
        @NonNull
        @Override
        public QueryActivatedPurchasesParams build() {
            return new QueryActivatedPurchasesParams(this);
        }
    }
}
