/*
 * Asks the base task for the user's activated purchases under the task name
 * QUERY_ACTIVATED_PURCHASES and returns them as they come.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.UserInfo;

import java.util.List;

/**
 * Returns the user's activated purchases.
 */
public class QueryActivatedPurchasesTask extends BaseGoogleIapTask<List<IapPurchase>> {
    /**
     * Forwarded unchanged to queryActivatedPurchases; this task applies no filtering of its own.
     */
    private final boolean queryAllStores;

    public QueryActivatedPurchasesTask(@NonNull GoogleIapClient googleClient, @Nullable UserInfo userInfo,
                                       boolean queryAllStores) {
        super(googleClient, "QUERY_ACTIVATED_PURCHASES", userInfo);
        this.queryAllStores = queryAllStores;
    }

    @NonNull
    @Override
    public List<IapPurchase> execute() throws IapException {
        return queryActivatedPurchases(queryAllStores);
    }
}
