package com.pridalio.android.gamebase.auth.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A pending withdrawal: the member is withdrawn when the grace period ends unless it is cancelled.
 */
public class TemporaryWithdrawalInfo extends ValueObject {
    private long gracePeriodDate;

    /**
     * When the grace period ends, in epoch milliseconds.
     */
    public long getGracePeriodDate() {
        return gracePeriodDate;
    }
}
