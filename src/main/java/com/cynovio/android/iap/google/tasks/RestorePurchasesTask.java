/*
 * Restores purchases in two steps: execute first runs the task created by legacyReprocessor() and
 * logs its results, then returns queryConsumablePurchases for the flag fixed at construction. An
 * IapException from the reprocessing step is only logged, so the query still runs; other
 * exceptions from it, and any from the query, reach the caller.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapLog;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapPurchaseResult;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.UserInfo;

import java.util.List;

/**
 * Finishes unfinished store purchases, then returns the user's consumable purchases that are not
 * consumed yet. A failed reprocessing is logged and does not stop the query.
 */
public class RestorePurchasesTask extends BaseGoogleIapTask<List<IapPurchase>> {
    /**
     * Passed unchanged to queryConsumablePurchases on every execute.
     */
    private final boolean queryAllStores;

    public RestorePurchasesTask(@NonNull GoogleIapClient googleClient, @Nullable UserInfo userInfo,
                                boolean queryAllStores) {
        super(googleClient, "RESTORE_PURCHASES", userInfo);
        this.queryAllStores = queryAllStores;
    }

    @NonNull
    @Override
    public List<IapPurchase> execute() throws IapException {
        checkUserId();
        try {
            // The results are used only for the debug log below.
            List<IapPurchaseResult> reprocessed = legacyReprocessor().createTask().execute();
            IapLog.d(TAG, "Reprocessed purchases: " + reprocessed);
        } catch (IapException e) {
            IapLog.e(TAG, "Failed to reprocess purchases: " + e);
        }
        return queryConsumablePurchases(queryAllStores);
    }
}
