/*
 * Concrete query type that adds nothing to QueryPurchasesParams; toJson sends userId when set and
 * always queryAllStores.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * Query of the user's consumable purchases not yet consumed.
 */
public final class QueryConsumablePurchasesParams extends QueryPurchasesParams {
    private QueryConsumablePurchasesParams(@NonNull Builder builder) {
        super(builder);
    }

    /**
     * Created with new; since the setters return Builder<QueryConsumablePurchasesParams>, a
     * chained build() returns this type.
     */
    public static final class Builder extends QueryPurchasesParams.Builder<QueryConsumablePurchasesParams> {
        @NonNull
        @Override
        public QueryConsumablePurchasesParams build() {
            return new QueryConsumablePurchasesParams(this);
        }
    }
}
