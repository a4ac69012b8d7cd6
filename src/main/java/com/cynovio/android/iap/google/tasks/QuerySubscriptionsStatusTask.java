/*
 * Returns the base task's subscription statuses for the user under the task name
 * QUERY_SUBSCRIPTIONS_STATUS, passing on whether expired subscriptions are included.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapSubscriptionStatus;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.UserInfo;

import java.util.List;

/**
 * Returns the statuses of the user's subscriptions.
 */
public class QuerySubscriptionsStatusTask extends BaseGoogleIapTask<List<IapSubscriptionStatus>> {
    /**
     * Forwarded unchanged to querySubscriptionsStatus, which decides what the flag filters; this
     * task adds no filtering of its own.
     */
    private final boolean includeExpiredSubscriptions;

    public QuerySubscriptionsStatusTask(@NonNull GoogleIapClient googleClient, @Nullable UserInfo userInfo,
                                        boolean includeExpiredSubscriptions) {
        super(googleClient, "QUERY_SUBSCRIPTIONS_STATUS", userInfo);
        this.includeExpiredSubscriptions = includeExpiredSubscriptions;
    }

    @NonNull
    @Override
    public List<IapSubscriptionStatus> execute() throws IapException {
        return querySubscriptionsStatus(includeExpiredSubscriptions);
    }
}
