/*
 * Describes a transfer-account renewal as an immutable value that can be built only through the
 * three factories, each of which fixes one allowed combination of mode, target and credentials.
 * AUTO carries the chosen target and no id or password. MANUAL with one argument targets PASSWORD
 * and leaves the id null; MANUAL with two arguments targets ID_PASSWORD and carries both values.
 * The id is therefore null in every case except ID_PASSWORD.
 */
package com.pridalio.android.gamebase.auth.transfer.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What renewTransferAccount changes: in AUTO mode the server makes up the targeted values, in MANUAL
 * mode the given id and password are used.
 */
public class TransferAccountRenewConfiguration {
    private final RenewalModeType renewalModeType;
    private final RenewalTargetType renewalTargetType;
    private final String accountId;
    private final String accountPassword;

    /**
     * Private so that no other combination, such as MANUAL with the target ID alone, can be made.
     */
    private TransferAccountRenewConfiguration(RenewalModeType renewalModeType,
                                              RenewalTargetType renewalTargetType,
                                              @Nullable String accountId,
                                              @Nullable String accountPassword) {
        this.renewalModeType = renewalModeType;
        this.renewalTargetType = renewalTargetType;
        this.accountId = accountId;
        this.accountPassword = accountPassword;
    }

    /**
     * Any target may be passed, including ID_PASSWORD; the id and password stay null because the
     * caller does not supply values in this mode.
     */
    public static TransferAccountRenewConfiguration newAutoRenewConfiguration(@NonNull RenewalTargetType renewalTargetType) {
        return new TransferAccountRenewConfiguration(RenewalModeType.AUTO, renewalTargetType, null, null);
    }

    /**
     * Renews the password only.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(@NonNull String accountPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.PASSWORD, null, accountPassword);
    }

    /**
     * Renews both the id and the password.
     */
    public static TransferAccountRenewConfiguration newManualRenewConfiguration(@NonNull String accountId, @NonNull String accountPassword) {
        return new TransferAccountRenewConfiguration(RenewalModeType.MANUAL, RenewalTargetType.ID_PASSWORD, accountId, accountPassword);
    }

    public RenewalModeType getRenewalModeType() {
        return renewalModeType;
    }

    public RenewalTargetType getRenewalTargetType() {
        return renewalTargetType;
    }

    @Nullable
    public String getAccountId() {
        return accountId;
    }

    @Nullable
    public String getAccountPassword() {
        return accountPassword;
    }
}
