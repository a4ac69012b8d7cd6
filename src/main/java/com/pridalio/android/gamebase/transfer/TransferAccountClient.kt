/*
 * Sends transfer-account requests over the Gamebase web socket and turns each reply into a typed
 * callback: query, issue and renew return a TransferAccountInfo, while IdP login returns an
 * AuthToken. Each call builds its request with the apiVersion and appId held from construction,
 * then the reply handler checks a transport exception first, a null response second and the
 * success flag last. Success parses JSON and calls onSuccess only; every failure calls onComplete
 * with a null result and an error. Renewal first validates its password against
 * AccountPasswordPattern and can fail without sending anything.
 */
package com.pridalio.android.gamebase.transfer

import androidx.annotation.VisibleForTesting
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.guest.toClientError
import com.pridalio.android.gamebase.request.IssueTransferAccountRequest
import com.pridalio.android.gamebase.request.QueryTransferAccountRequest
import com.pridalio.android.gamebase.request.RenewTransferAccountRequest
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration
import com.pridalio.android.gamebase.provider.AuthProviderCredential
import java.util.regex.Pattern

/**
 * Holds no mutable state; the three constructor values are passed to every request, so one
 * instance can serve any number of users.
 */
class TransferAccountClient(
    private val webSocket: GamebaseWebSocket,
    private val apiVersion: String,
    private val appId: String
) : TransferAccountService {

    override fun queryTransferAccount(
        userId: String,
        accessToken: String?,
        callback: TransferAccountService.QueryCallback
    ) {
        Logger.d("AuthTransfer", "queryTransferAccount()")
        val request = QueryTransferAccountRequest(userId, accessToken, apiVersion, appId)
        // The handler runs when the socket answers and ignores its first argument. Exception is
        // checked before response, so a reply that carries both is reported as the exception,
        // passed on to onComplete unchanged.
        webSocket.request(request) { _, response, exception ->
            if (exception != null) {
                Logger.d("AuthTransfer", "queryTransferAccount failed($exception).")
                callback.onComplete(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d("AuthTransfer", "queryTransferAccount failed. response is null")
                callback.onComplete(null, createNullResponseError())
                return@request
            }

            if (response.isSuccess()) {
                try {
                    // getResult() is serialized back to a JSON string and then mapped onto
                    // TransferAccountInfo, so only the result part of the reply is read. The try
                    // also covers callback.onSuccess, so an exception thrown by the caller's own
                    // handler is caught here and reported again through onComplete as a code 4
                    // error.
                    val transferAccount: TransferAccountInfo = ValueObject.fromJson(
                        JsonUtil.toJSONString(response.getResult()),
                        TransferAccountInfo::class.java,
                    )
                    callback.onSuccess(transferAccount)
                } catch (ex: Exception) {
                    Logger.e("AuthTransfer", "An exception occur when try to askTransferAccount : " + ex.message)
                    callback.onComplete(
                        null,
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            4,
                            ex,
                        )
                    )
                }
            } else {
                // A reply without the success flag becomes a client error tagged with the
                // operation name getTransferAccount, built from the response by toClientError.
                Logger.v("AuthTransfer", "Request queryTransferAccount failed (" + response.getJsonString() + ")")
                callback.onComplete(
                    null,
                    response.toClientError(
                        "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                        "getTransferAccount",
                    )
                )
            }
        }
    }

    /**
     * Shared by all four operations for a reply that is null without an exception; it carries code
     * 3999 and the appended text response null.
     */
    private fun createNullResponseError() = GamebaseError.newErrorWithAppendMessage(
        "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
        3999,
        "response null"
    )

    override fun issueTransferAccount(
        userId: String,
        accessToken: String?,
        callback: TransferAccountService.IssueCallback,
    ) {
        Logger.d("AuthTransfer", "issueTransferAccount()")
        val request = IssueTransferAccountRequest(userId, accessToken, apiVersion, appId)
        // Same handler order as the query: exception, then null response, then success flag; only
        // the error tag issueTransferAccount and the log text differ.
        webSocket.request(request) { _, response, exception ->
            if (exception != null) {
                Logger.d("AuthTransfer", "issueTransferAccount failed($exception).")
                callback.onComplete(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d("AuthTransfer", "issueTransferAccount failed. response is null")
                callback.onComplete(null, createNullResponseError())
                return@request
            }

            if (response.isSuccess()) {
                try {
                    val transferAccount: TransferAccountInfo = ValueObject.fromJson(
                        JsonUtil.toJSONString(response.getResult()),
                        TransferAccountInfo::class.java,
                    )
                    callback.onSuccess(transferAccount)
                } catch (ex: Exception) {
                    Logger.e("AuthTransfer", "An exception occur when try to issueTransferAccount : " + ex.message)
                    callback.onComplete(
                        null,
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            4,
                            ex,
                        )
                    )
                }
            } else {
                Logger.v("AuthTransfer", "Request issueTransferAccount failed (" + response.getJsonString() + ")")
                callback.onComplete(
                    null,
                    response.toClientError(
                        "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                        "issueTransferAccount",
                    )
                )
            }

        }
    }

    override fun renewTransferAccount(
        userId: String,
        accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: TransferAccountService.RenewCallback,
    ) {
        // All four settings are read before validation; accountPassword may be null, and the
        // values go into the request as they are.
        val mode = configuration.renewalModeType
        val type = configuration.renewalTargetType
        val accountId = configuration.accountId
        val accountPassword = configuration.accountPassword
        Logger.d("AuthTransfer", "renewTransferAccount()")

        // Invalid settings are reported to onComplete at once, on the calling thread, with code 3,
        // and no request is sent; onSuccess is not called on this path.
        if (!isRenewConfigValid(configuration)) {
            callback.onComplete(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                    3,
                    "The Account Password should be alphabet or number or one of the !@#$%^&*()_+-=."
                )
            )
            return
        }
        val request = RenewTransferAccountRequest(
            userId,
            accessToken,
            mode,
            type,
            accountId,
            accountPassword,
            apiVersion,
            appId
        )
        // Handles the callback the same way as queryTransferAccount.
        webSocket.request(request) { _, response, exception ->
            if (exception != null) {
                Logger.d("AuthTransfer", "renewTransferAccount failed($exception).")
                callback.onComplete(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d("AuthTransfer", "renewTransferAccount failed. response is null")
                callback.onComplete(null, createNullResponseError())
                return@request
            }

            if (response.isSuccess()) {
                try {
                    // As in the query, only getResult() is parsed, and a failure while parsing or
                    // inside onSuccess becomes a code 4 error.
                    val transferAccount: TransferAccountInfo = ValueObject.fromJson(
                        JsonUtil.toJSONString(response.getResult()),
                        TransferAccountInfo::class.java,
                    )
                    callback.onSuccess(transferAccount)
                } catch (ex: Exception) {
                    Logger.e("AuthTransfer", "An exception occurred from renewTransferAccount : " + ex.message)
                    callback.onComplete(
                        null,
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            4,
                            ex,
                        )
                    )
                }
            } else {
                Logger.v("AuthTransfer", "renewTransferAccount failed.(" + response.getJsonString() + ").")
                callback.onComplete(
                    null,
                    response.toClientError(
                        "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                        "renewTransferAccount",
                    )
                )
            }
        }
    }


    /**
     * requestTransferAccountWithIdPLoginRequest 요청 (Transfer account 를 요청하여 토큰을 발급받음)
     *
     * @param accountId               계정아이디
     * @param accountPassword         계정패스워드
     * @param authProviderConfiguration 서비스 프로바이더 사전 준비 정보
     * @param authProviderCredential  서비스 프로바이더 자격 증명 정보
     * @param callback                발급받은 토큰 반환
     */
    override fun requestTransferAccountWithIdpLogin(
        accountId: String?,
        accountPassword: String?,
        authProviderConfiguration: AuthProviderConfiguration,
        authProviderCredential: AuthProviderCredential,
        callback: TransferAccountService.IdpLoginCallback,
    ) {
        Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin()")

        // Unlike the other three calls this one takes no userId or access token; the account
        // credentials and provider configuration and credential go into the request itself.
        val transferAccountWithIdPLoginRequest = TransferAccountWithIdPLoginRequest(
            accountId,
            accountPassword,
            authProviderConfiguration,
            authProviderCredential,
            apiVersion,
            appId
        )
        // Handles the callback the same way as queryTransferAccount, except for how the token is
        // parsed.
        webSocket.request(transferAccountWithIdPLoginRequest) { _, response, exception ->
            if (exception != null) {
                // 토큰발급 실패
                Logger.d(
                    "AuthTransfer",
                    "requestTransferAccountWithIdpLogin failed($exception)."
                )
                callback.onComplete(null, exception)
                return@request
            }

            if (response == null) {
                Logger.d("AuthTransfer", "requestTransferAccountWithIdpLogin failed. response is null")
                callback.onComplete(null, createNullResponseError())
                return@request
            }

            if (response.isSuccess()) {
                try {
                    // Here the whole reply JSON, not only its result part, is mapped onto
                    // AuthToken.
                    val authToken = ValueObject.fromJson(
                        response.getJsonString(),
                        AuthToken::class.java,
                    )
                    callback.onSuccess(authToken)
                } catch (ex: Exception) {
                    Logger.e(
                        "AuthTransfer",
                        "An exception occurred from requestTransferAccountWithIdpLogin : ${ex.message}"
                    )
                    callback.onComplete(
                        null,
                        GamebaseError.newError(
                            "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                            4,
                            ex,
                        )
                    )
                }
            } else {
                Logger.v(
                    "AuthTransfer",
                    "requestTransferAccountWithIdpLogin failed.(${response.getJsonString()})."
                )
                // A server-side failure is tagged transferAccountWithIdPLogin.
                callback.onComplete(
                    null,
                    response.toClientError(
                        "com.pridalio.android.gamebase.auth.transfer.AuthTransfer",
                        "transferAccountWithIdPLogin",
                    )
                )
            }
        }
    }

    /**
     * validate RenewTransferAccount configuration
     */
    @VisibleForTesting
    fun isRenewConfigValid(config: TransferAccountRenewConfiguration): Boolean {
        // Example: AUTO mode with a null password passes without a pattern check; a null password
        // in any other mode reaches isValidPassword and fails, and a password that is set is
        // checked in every mode, AUTO included.
        return if (config.accountPassword == null && config.renewalModeType == RenewalModeType.AUTO) {
            true // AUTO 모드 && 비밀번호 없음
        } else {
            isValidPassword(config.accountPassword)
        }
    }

    /**
     * validate password specification
     */
    @VisibleForTesting
    fun isValidPassword(password: String?): Boolean =
        Pattern.compile(AccountPasswordPattern.PASSWORD_PATTERN).run {
            // A null password returns false. matches() must cover the whole string, so with the
            // pattern's character class abc123!@ passes while a password containing a space, such
            // as ab c, fails. The pattern is compiled again on each call.
            password?.let {
                matcher(it).matches()
            } ?: false
        }
}
