/*
 * Declares the four transfer-account operations and one callback type for each;
 * TransferAccountClient implements them over the web socket. Each callback pairs onSuccess for a
 * parsed result with onComplete for failure, where the client passes a null result and an error.
 */
package com.pridalio.android.gamebase.transfer

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential

interface TransferAccountService {

    /**
     * In the shown client a successful reply reaches only onSuccess and every failure reaches only
     * onComplete, so a caller waiting for the outcome must handle both methods.
     */
    interface RenewCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)
        fun onComplete(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?)
    }

    interface QueryCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)
        fun onComplete(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?)
    }

    interface IssueCallback {
        fun onSuccess(transferAccountInfo: TransferAccountInfo?)
        fun onComplete(transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?)
    }

    /**
     * IdP login reports an AuthToken instead of account info; the same split between onSuccess and
     * onComplete applies.
     */
    interface IdpLoginCallback {
        fun onSuccess(authToken: AuthToken?)
        fun onComplete(authToken: AuthToken?, exception: GamebaseException?)
    }

    fun queryTransferAccount(
        userId: String,
        accessToken: String?,
        queryCallback: QueryCallback,
    )

    fun issueTransferAccount(
        userId: String,
        accessToken: String?,
        issueCallback: IssueCallback,
    )

    fun renewTransferAccount(
        userId: String,
        accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        renewCallback: RenewCallback,
    )

    /**
     * Takes no userId or access token, unlike the three account calls; the account ID, password
     * and provider data are sent instead, and either of the first two may be null.
     */
    fun requestTransferAccountWithIdpLogin(
        accountId: String?,
        accountPassword: String?,
        configuration: AuthProviderConfiguration,
        credential: AuthProviderCredential,
        callback: IdpLoginCallback,
    )
}
