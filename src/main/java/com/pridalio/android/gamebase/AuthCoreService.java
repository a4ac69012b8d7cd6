/*
 * Keeps one member session, in memory and in preferences, and drives every account operation
 * through a shared callback chain. Interactive paths run signInThen, then loginWithProvider on the
 * main thread, then a GatewayStep, then request() over the web socket. Credential and stored-token
 * paths skip the adapter and build the gateway request directly. Successful logins go through
 * startSession, which replaces authToken, clears banInfo and writes the preferences, while logout
 * and withdraw finish in endSession. Member operations first check getUserID() and report through
 * deliver, which drops results when the callback is null.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.facebook.AuthFacebook;
import com.pridalio.android.gamebase.auth.logout.AuthLogoutImpl;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.request.AddMappingRequest;
import com.pridalio.android.gamebase.auth.request.IdPLoginRequest;
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProvider;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.guest.GuestAuthProvider;
import com.pridalio.android.gamebase.guest.ResponseErrorFactory;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.protocol.ApiRequest;
import com.pridalio.android.gamebase.protocol.ApiResponse;
import com.pridalio.android.gamebase.provider.AuthProviderConfiguration;
import com.pridalio.android.gamebase.provider.AuthProviderCredential;
import com.pridalio.android.gamebase.request.CancelTemporaryWithdrawalRequest;
import com.pridalio.android.gamebase.request.RemoveMappingRequest;
import com.pridalio.android.gamebase.request.TemporaryWithdrawalRequest;
import com.pridalio.android.gamebase.request.WithdrawRequest;
import com.pridalio.android.gamebase.transfer.TransferAccountClient;
import com.pridalio.android.gamebase.transfer.TransferAccountService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The core's login service: logs in through the IdP adapters and the gateway, and holds the user's token.
 * <p>
 * A login runs the IdP adapter of the provider ("guest", "google", "appleid", "facebook") with the
 * IdP's settings from the launching information (launching.app.idP.&lt;name&gt;: clientId,
 * clientSecret, additional), then sends the credential to the gateway over the web socket and keeps
 * the AuthToken it answers with. The last provider and the Gamebase access token are stored in the
 * preferences for {@link #loginForLastLoggedInProvider}.
 */
public class AuthCoreService {
    private static final String TAG = "AuthCoreService";
    /**
     * The error domain of every error this class builds, which sets them apart from adapter errors
     * passed on unchanged (onFail, getUnsupportedException) and from transport exceptions.
     */
    private static final String DOMAIN = AuthCoreService.class.getName();

    /**
     * The last provider and access token drive loginForLastLoggedInProvider; the sub code and
     * extra parameters are replayed with that token login.
     */
    private static final String PREF_LAST_LOGGED_IN_PROVIDER = "gamebase_last_logged_in_provider";
    private static final String PREF_ACCESS_TOKEN = "gamebase_access_token";
    private static final String PREF_SUB_CODE = "gamebase_sub_code";
    private static final String PREF_AUTH_EXTRA_PARAMS = "authExtraParams";

    /**
     * Codes this class passes to GamebaseError with DOMAIN; codes inside errors from adapters or
     * ResponseErrorFactory are set elsewhere.
     */
    private static final int NOT_LOGGED_IN = 2;
    private static final int INVALID_PARAMETER = 3;
    private static final int INVALID_JSON_FORMAT = 4;
    private static final int AUTH_USER_CANCELED = 3001;
    private static final int AUTH_NOT_SUPPORTED_PROVIDER = 3002;
    private static final int AUTH_EXTERNAL_LIBRARY_ERROR = 3009;
    private static final int AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO = 3102;
    private static final int AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP = 3103;
    private static final int AUTH_UNKNOWN_ERROR = 3999;

    /** The IdP adapters logged in since the last logout, by provider name. */
    private final Map<String, AuthProvider> providers = new ConcurrentHashMap<>();
    /** The adapter whose login waits for an activity result. */
    @Nullable
    private AuthProvider activityResultProvider;
    /**
     * The current session, with null meaning not logged in. startSession and requestAddMapping set
     * it, and endSession clears it.
     */
    @Nullable
    private AuthToken authToken;
    /**
     * Set by readFailureExtras whenever any failed reply holds "ban", not only after a login.
     * startSession clears it, but endSession leaves it.
     */
    @Nullable
    private BanInfo banInfo;

    public AuthCoreService() {
    }

    /**
     * Gets either a credential or an exception; loginWithProvider never passes both as null.
     */
    private interface CredentialCallback {
        void onCredential(@Nullable AuthProviderCredential credential, @Nullable GamebaseException exception);
    }

    /** The gateway request that follows an IdP login. */
    private interface GatewayStep {
        /**
         * Lets login, addMapping and account transfer share the adapter phase, each supplying the
         * gateway request that follows it.
         */
        void send(@NonNull AuthProviderConfiguration configuration, @NonNull AuthProviderCredential credential);
    }

    private interface ResultCallback {
        /**
         * request() passes a non-null response only on success and a non-null exception otherwise.
         */
        void onResult(@Nullable ApiResponse response, @Nullable GamebaseException exception);
    }

    // ---- State -------------------------------------------------------------------------------

    @Nullable
    public String getUserID() {
        // A null result here is the not-logged-in test used by every member operation below.
        return authToken == null ? null : authToken.getUserId();
    }

    @Nullable
    public String getAccessToken() {
        return authToken == null ? null : authToken.getAccessToken();
    }

    @Nullable
    public String getLastLoggedInProvider() {
        // Read from preferences rather than memory, so the value survives logout and app restarts;
        // only withdraw removes it.
        return PreferencesUtil.getString(PREF_LAST_LOGGED_IN_PROVIDER, null);
    }

    @Nullable
    public List<String> getAuthMappingList() {
        return authToken == null ? null : authToken.getAuthMappingList();
    }

    @Nullable
    public String getAuthProviderUserID(String providerName) {
        // Only adapters whose login gave a credential since the last logout or withdraw are in
        // providers, so these lookups return null for any other provider, even a supported one.
        AuthProvider provider = providers.get(providerName);
        return provider == null ? null : provider.getUserId();
    }

    @Nullable
    public String getAuthProviderAccessToken(String providerName) {
        AuthProvider provider = providers.get(providerName);
        return provider == null ? null : provider.getAccessToken();
    }

    @Nullable
    public AuthProviderProfile getAuthProviderProfile(String providerName) {
        AuthProvider provider = providers.get(providerName);
        return provider == null ? null : provider.getProfile();
    }

    /**
     * The ban the gateway reported with the last refused login, or null.
     */
    @Nullable
    public BanInfo getBanInfo() {
        // Example: a refused login whose reply holds "ban" sets this value. It stays through
        // logout and is reset only by the next successful login.
        return banInfo;
    }

    /**
     * The third-party IdP the current token was issued through, as the gateway reports it.
     */
    @Nullable
    public String getThirdIdPCode() {
        return authToken == null ? null : authToken.getThirdIdPCode();
    }

    /**
     * Hands an activity result to the adapter whose login started that activity.
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Read once into a local because a login callback can clear the field. Results arriving
        // while no adapter login is pending are ignored.
        AuthProvider provider = activityResultProvider;
        if (provider != null) {
            provider.onActivityResult(requestCode, resultCode, data);
        }
    }

    // ---- Login -------------------------------------------------------------------------------

    /**
     * Logs in with the IdP adapter of providerName; credentialInfo is the adapter's additional info.
     */
    public void login(@NonNull Activity activity,
                      @NonNull final String providerName,
                      @Nullable Map<String, Object> credentialInfo,
                      @Nullable final GamebaseDataCallback<AuthToken> callback) {
        Logger.d(TAG, "login(" + providerName + ")");
        // credentialInfo becomes the configuration's additionalInfo. Once the adapter yields a
        // credential, the gateway IdP login runs and its token starts the session.
        signInThen(activity, providerName, credentialInfo, callback, new GatewayStep() {
            @Override
            public void send(@NonNull AuthProviderConfiguration configuration, @NonNull AuthProviderCredential credential) {
                requestIdPLogin(configuration, credential, callback);
            }
        });
    }

    /**
     * Logs in with a credential the game already has. With a Gamebase access token
     * ("gamebase_access_token") it is a token login to that member, otherwise an IdP login with the
     * credential's IdP values; no adapter runs.
     */
    public void loginWithCredential(@NonNull Activity activity,
                                    @NonNull AuthProviderCredential credential,
                                    @Nullable GamebaseDataCallback<AuthToken> callback) {
        String providerName = credential.getProviderName();
        // An empty name counts as missing and fails with code 3 before any request is built.
        if (providerName == null || providerName.isEmpty()) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "'provider_name' is missing."));
            return;
        }
        Logger.d(TAG, "loginWithCredential(" + providerName + ")");
        // Example: a credential carrying a Gamebase access token makes a token login. The header
        // gets the in-memory token (null when logged out) and the payload the credential's token,
        // sub code and extra parameters. The credential is passed on so startSession stores those
        // values.
        if (credential.getGamebaseAccessToken() != null) {
            requestTokenLogin(providerName, getAccessToken(), credential.getGamebaseAccessToken(),
                    credential.getSubCode(), credential.getExtraParams(), credential, callback);
            return;
        }
        // IdP login from the credential alone; the configuration has no additional info, and the
        // activity is not used.
        requestIdPLogin(createConfiguration(providerName, null), credential, callback);
    }

    /**
     * Token login with the stored provider and Gamebase access token. credentialInfo entries are
     * added to the stored extra parameters.
     */
    public void loginForLastLoggedInProvider(@NonNull Activity activity,
                                             @Nullable Map<String, Object> credentialInfo,
                                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        String providerName = getLastLoggedInProvider();
        if (providerName == null || providerName.isEmpty()) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_TOKEN_LOGIN_INVALID_LAST_LOGGED_IN_IDP, "There is no last logged in provider."));
            return;
        }
        String accessToken = PreferencesUtil.getString(PREF_ACCESS_TOKEN, null);
        // An empty stored token counts as absent, like a missing one, and fails with 3102.
        if (accessToken == null || accessToken.isEmpty()) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_TOKEN_LOGIN_INVALID_TOKEN_INFO, "There is no stored access token."));
            return;
        }
        Logger.d(TAG, "loginForLastLoggedInProvider(" + providerName + ")");
        // Stored extras may be null when none were saved; a map is made only if credentialInfo has
        // entries. On equal keys the credentialInfo value wins.
        Map<String, Object> extraParams = PreferencesUtil.getMap(PREF_AUTH_EXTRA_PARAMS);
        if (credentialInfo != null) {
            if (extraParams == null) {
                extraParams = new HashMap<>();
            }
            extraParams.putAll(credentialInfo);
        }
        // No header token and no credential, so startSession leaves the stored sub code and extra
        // parameters as they were.
        requestTokenLogin(providerName, null, accessToken, PreferencesUtil.getString(PREF_SUB_CODE, null),
                extraParams, null, callback);
    }

    // ---- Logout and withdraw -------------------------------------------------------------------

    /**
     * Expires the token on the server (unless "skip_expire_gamebase_token"), logs out of the IdPs
     * (unless "skip_idp_logout") and forgets the session. The last provider stays stored.
     */
    public void logout(@Nullable final Activity activity,
                       @Nullable Map<String, Object> configuration,
                       @Nullable final GamebaseCallback callback) {
        // Only a Boolean TRUE value counts; a missing key, null or the string "true" reads as
        // false.
        final boolean skipExpireToken = isTrue(configuration, "skip_expire_gamebase_token");
        final boolean skipIdPLogout = isTrue(configuration, "skip_idp_logout");
        String userId = getUserID();
        String accessToken = getAccessToken();
        // Needs an in-memory session and is checked before the skip flags, so logging out while
        // logged out fails with code 2 even when skipping.
        if (userId == null || accessToken == null) {
            deliver(callback, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        Logger.d(TAG, "logout(skipExpireToken=" + skipExpireToken + ", skipIdPLogout=" + skipIdPLogout + ")");
        // With skip_expire_gamebase_token, no server call is made: the session ends locally and
        // the callback gets success at once.
        if (skipExpireToken) {
            endSession(activity, skipIdPLogout, false);
            deliver(callback, null);
            return;
        }
        // The server token is expired first. If that fails, the session stays intact and only the
        // error is delivered.
        new AuthLogoutImpl(CoreProvider.getInstance().getWebSocket(), serverApiVersion(), appId())
                .logout(userId, accessToken, new GamebaseCallback() {
                    @Override
                    public void onCallback(@Nullable GamebaseException exception) {
                        if (exception != null) {
                            deliver(callback, exception);
                            return;
                        }
                        // The IdP logouts begin inside endSession, but the callback does not wait
                        // for them; their results are only logged.
                        endSession(activity, skipIdPLogout, false);
                        deliver(callback, null);
                    }
                });
    }

    /**
     * Withdraws the member at once, then withdraws from the IdPs and forgets everything stored.
     */
    public void withdraw(@NonNull final Activity activity, @Nullable final GamebaseCallback callback) {
        String userId = getUserID();
        if (userId == null) {
            deliver(callback, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        // On failure the session and the stored values stay untouched.
        request(new WithdrawRequest(userId, getAccessToken(), serverApiVersion(), appId()), "withdraw", new ResultCallback() {
            @Override
            public void onResult(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
                if (exception != null) {
                    deliver(callback, exception);
                    return;
                }
                // withdraw=true makes each adapter withdraw rather than log out, and removes every
                // stored preference, including the last provider.
                endSession(activity, false, true);
                deliver(callback, null);
            }
        });
    }

    public void requestTemporaryWithdrawal(@Nullable final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        String userId = getUserID();
        if (userId == null) {
            deliver(callback, null, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        request(new TemporaryWithdrawalRequest(userId, getAccessToken(), serverApiVersion(), appId()), "requestTemporaryWithdrawal", new ResultCallback() {
            @Override
            public void onResult(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
                if (exception != null) {
                    deliver(callback, null, exception);
                    return;
                }
                TemporaryWithdrawalInfo info;
                try {
                    // response is non-null here because request() passes an exception whenever
                    // there is none. A reply that can't be read fails with code 4 and nothing is
                    // stored.
                    info = ValueObject.fromJson(JsonUtil.toJSONString(response.getResult()), TemporaryWithdrawalInfo.class);
                } catch (Exception e) {
                    deliver(callback, null, GamebaseError.newError(DOMAIN, INVALID_JSON_FORMAT, e));
                    return;
                }
                // The session may have ended while the request was pending; the info is then only
                // returned, not attached.
                if (authToken != null) {
                    authToken.setTemporaryWithdrawalInfo(info);
                }
                deliver(callback, info, null);
            }
        });
    }

    public void cancelTemporaryWithdrawal(@Nullable final GamebaseCallback callback) {
        String userId = getUserID();
        if (userId == null) {
            deliver(callback, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        request(new CancelTemporaryWithdrawalRequest(userId, getAccessToken(), serverApiVersion(), appId()), "cancelTemporaryWithdrawal", new ResultCallback() {
            @Override
            public void onResult(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
                // The info is cleared only on success; in both cases the callback gets the
                // exception as is, null on success.
                if (exception == null && authToken != null) {
                    authToken.setTemporaryWithdrawalInfo(null);
                }
                deliver(callback, exception);
            }
        });
    }

    // ---- Mapping -----------------------------------------------------------------------------

    public void addMapping(@NonNull Activity activity,
                           @NonNull String providerName,
                           @Nullable Map<String, Object> credentialInfo,
                           @Nullable GamebaseDataCallback<AuthToken> callback) {
        // A null forcing key makes a normal mapping request, while addMappingForcibly passes its
        // key.
        addMappingWithProvider(activity, providerName, null, credentialInfo, callback);
    }

    public void addMappingForcibly(@NonNull Activity activity,
                                   @NonNull String providerName,
                                   @NonNull String forcingMappingKey,
                                   @Nullable Map<String, Object> credentialInfo,
                                   @Nullable GamebaseDataCallback<AuthToken> callback) {
        addMappingWithProvider(activity, providerName, forcingMappingKey, credentialInfo, callback);
    }

    /**
     * Maps the ticket's IdP by force: the IdP adapter logs in again and the ticket's
     * forcingMappingKey goes with the mapping.
     */
    public void addMappingForciblyWithTicket(@NonNull Activity activity,
                                             @NonNull ForcingMappingTicket forcingMappingTicket,
                                             @Nullable GamebaseDataCallback<AuthToken> callback) {
        // A ticket with a null idPCode reaches signInThen and fails with 3002.
        addMappingWithProvider(activity, forcingMappingTicket.idPCode, forcingMappingTicket.forcingMappingKey, null, callback);
    }

    public void addMappingWithCredential(@NonNull Activity activity,
                                         @NonNull AuthProviderCredential credential,
                                         @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The activity is unused; no adapter runs, and the credential goes straight to the mapping
        // request.
        addMappingWithCredential(credential, null, callback);
    }

    public void addMappingForciblyWithCredential(@NonNull Activity activity,
                                                 @NonNull AuthProviderCredential credential,
                                                 @NonNull String forcingMappingKey,
                                                 @Nullable GamebaseDataCallback<AuthToken> callback) {
        addMappingWithCredential(credential, forcingMappingKey, callback);
    }

    public void removeMapping(@NonNull final Activity activity,
                              @NonNull final String providerName,
                              @Nullable final GamebaseCallback callback) {
        String userId = getUserID();
        if (userId == null) {
            deliver(callback, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        // Sends the current session's token with the provider to unmap; the gateway decides
        // whether that mapping exists.
        request(new RemoveMappingRequest(userId, getAccessToken(), providerName, serverApiVersion(), appId()), "removeMapping", new ResultCallback() {
            @Override
            public void onResult(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
                if (exception != null) {
                    deliver(callback, exception);
                    return;
                }
                if (authToken != null) {
                    authToken.removeAuthMapping(providerName);
                }
                // Removing the adapter from providers makes the getAuthProvider* lookups return
                // null for it. The adapter is logged out without a callback, and other adapters
                // are left as they are.
                AuthProvider provider = providers.remove(providerName);
                if (provider != null) {
                    provider.logout(activity, null);
                }
                deliver(callback, null);
            }
        });
    }

    private void addMappingWithProvider(@NonNull Activity activity,
                                        @Nullable String providerName,
                                        @Nullable final String forcingMappingKey,
                                        @Nullable Map<String, Object> credentialInfo,
                                        @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Checked before the adapter runs, so a logged-out user is never shown the IdP's login
        // screen.
        if (getUserID() == null) {
            deliver(callback, null, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        signInThen(activity, providerName, credentialInfo, callback, new GatewayStep() {
            @Override
            public void send(@NonNull AuthProviderConfiguration configuration, @NonNull AuthProviderCredential credential) {
                requestAddMapping(configuration, credential, forcingMappingKey, callback);
            }
        });
    }

    private void addMappingWithCredential(@NonNull AuthProviderCredential credential,
                                          @Nullable String forcingMappingKey,
                                          @Nullable GamebaseDataCallback<AuthToken> callback) {
        if (getUserID() == null) {
            deliver(callback, null, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        String providerName = credential.getProviderName();
        if (providerName == null || providerName.isEmpty()) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "'provider_name' is missing."));
            return;
        }
        requestAddMapping(createConfiguration(providerName, null), credential, forcingMappingKey, callback);
    }

    private void requestAddMapping(@NonNull AuthProviderConfiguration configuration,
                                   @NonNull AuthProviderCredential credential,
                                   @Nullable String forcingMappingKey,
                                   @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Checked again because the session may have ended while the adapter's login was on
        // screen.
        String userId = getUserID();
        if (userId == null) {
            deliver(callback, null, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        ApiRequest request;
        try {
            // The forcing flag is true only together with a key. Either constructor may reject its
            // arguments with IllegalArgumentException, which becomes code 3.
            if (forcingMappingKey == null) {
                request = new AddMappingRequest(userId, getAccessToken(), false, configuration, credential, serverApiVersion(), appId());
            } else {
                request = new AddMappingRequest(userId, getAccessToken(), true, forcingMappingKey, configuration, credential, serverApiVersion(), appId());
            }
        } catch (IllegalArgumentException e) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, e.getMessage(), e));
            return;
        }
        request(request, "addMapping", new ResultCallback() {
            @Override
            public void onResult(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
                if (exception != null) {
                    deliver(callback, null, exception);
                    return;
                }
                AuthToken token = parseAuthToken(response);
                if (token == null) {
                    deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_JSON_FORMAT, "The reply holds no token."));
                    return;
                }
                // Replaces the token and the stored access token, but unlike startSession it
                // leaves the last provider, sub code, extra parameters and banInfo as they were.
                authToken = token;
                PreferencesUtil.putString(PREF_ACCESS_TOKEN, token.getAccessToken());
                deliver(callback, token, null);
            }
        });
    }

    // ---- Transfer account --------------------------------------------------------------------

    public void queryTransferAccount(@Nullable GamebaseDataCallback<TransferAccountInfo> callback) {
        String userId = getUserID();
        if (userId == null) {
            deliver(callback, null, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        // Each call builds a new client from the current server API version and app id.
        transferAccountClient().queryTransferAccount(userId, getAccessToken(), new TransferAccountResult(callback));
    }

    public void issueTransferAccount(@Nullable GamebaseDataCallback<TransferAccountInfo> callback) {
        String userId = getUserID();
        if (userId == null) {
            deliver(callback, null, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        transferAccountClient().issueTransferAccount(userId, getAccessToken(), new TransferAccountResult(callback));
    }

    public void renewTransferAccount(@NonNull TransferAccountRenewConfiguration configuration,
                                     @Nullable GamebaseDataCallback<TransferAccountInfo> callback) {
        String userId = getUserID();
        if (userId == null) {
            deliver(callback, null, GamebaseError.newError(DOMAIN, NOT_LOGGED_IN));
            return;
        }
        transferAccountClient().renewTransferAccount(userId, getAccessToken(), configuration, new TransferAccountResult(callback));
    }

    /**
     * Takes over the member of a transfer account on this device: the IdP adapter of providerName
     * logs in, and its credential goes to the gateway with the transfer account. decoratedCoupon is
     * the transfer account as "id:password" (the id alone when it holds no ':').
     */
    public void transferAccountWithIdPLogin(@Nullable final String providerName,
                                            @Nullable String decoratedCoupon,
                                            @Nullable final GamebaseDataCallback<AuthToken> callback) {
        if (providerName == null || decoratedCoupon == null) {
            // The message names the first null argument; both are checked before an activity is
            // looked up.
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER,
                    providerName == null ? "'providerName' is null." : "'decoratedCoupon' is null."));
            return;
        }
        // The activity comes from CoreProvider rather than the caller; without one the call fails
        // with code 3 before any adapter runs.
        Activity activity = CoreProvider.getInstance().getActivity();
        if (activity == null) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "There is no activity to log in with."));
            return;
        }
        // Splits at the first colon. Example: "abc:pw:x" gives id "abc" and password "pw:x"; "abc"
        // gives id "abc" and a null password; ":pw" gives id "" and password "pw".
        int separator = decoratedCoupon.indexOf(':');
        final String accountId = separator < 0 ? decoratedCoupon : decoratedCoupon.substring(0, separator);
        final String accountPassword = separator < 0 ? null : decoratedCoupon.substring(separator + 1);

        signInThen(activity, providerName, null, callback, new GatewayStep() {
            @Override
            public void send(@NonNull AuthProviderConfiguration configuration, @NonNull final AuthProviderCredential credential) {
                try {
                    transferAccountClient().requestTransferAccountWithIdpLogin(accountId, accountPassword, configuration, credential,
                            new TransferAccountService.IdpLoginCallback() {
                                @Override
                                public void onSuccess(@Nullable AuthToken token) {
                                    // A token without an access token is a failure. Otherwise the
                                    // token becomes the session under providerName, storing the
                                    // credential's sub code and extra parameters.
                                    if (token == null || token.getAccessToken() == null) {
                                        deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_JSON_FORMAT, "The reply holds no token."));
                                        return;
                                    }
                                    startSession(providerName, token, credential);
                                    deliver(callback, token, null);
                                }

                                // Passes on whatever token and error arrive without starting a
                                // session.
                                @Override
                                public void onComplete(@Nullable AuthToken token, @Nullable GamebaseException exception) {
                                    deliver(callback, token, exception);
                                }
                            });
                } catch (IllegalArgumentException e) {
                    deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, e.getMessage(), e));
                }
            }
        });
    }

    // ---- IdP adapters --------------------------------------------------------------------------

    /**
     * The logged-in adapter of providerName, or a new one; null for an IdP this SDK has no adapter
     * for. An adapter is kept once its login gave a credential.
     */
    @Nullable
    private AuthProvider getProvider(@NonNull String providerName) {
        // A cached adapter is reused so its IdP state carries over between calls. A new one is not
        // cached here; loginWithProvider stores it once it yields a credential.
        AuthProvider provider = providers.get(providerName);
        if (provider != null) {
            return provider;
        }
        // Names match case-sensitively, so "Google" gets null and the caller fails with 3002.
        switch (providerName) {
            case "guest":
                provider = new GuestAuthProvider();
                break;
            case "google":
                provider = com.pridalio.android.gamebase.auth.google.AuthProviderFactory.create();
                break;
            case "appleid":
                provider = com.pridalio.android.gamebase.auth.appleid.AuthProviderFactory.create();
                break;
            case "facebook":
                provider = new AuthFacebook();
                break;
            default:
                return null;
        }
        return provider;
    }

    /**
     * The adapter's configuration: launching.app.idP.&lt;providerName&gt; gives clientId, clientSecret
     * and "additional" (the console's additional info, an object); the guest IdP's access token is
     * the device's guest UUID.
     */
    @SuppressWarnings("unchecked")
    @NonNull
    private AuthProviderConfiguration createConfiguration(@NonNull String providerName,
                                                          @Nullable Map<String, Object> additionalInfo) {
        // Without launching info, the configuration gets a null client id and secret, empty
        // console info and a null launching map.
        LaunchingInfo launchingInfo = CoreProvider.getInstance().getLaunchingInfo();
        Map<String, Object> launchingInfoMap = null;
        Map<String, Object> idPInfo = null;
        if (launchingInfo != null) {
            launchingInfoMap = JsonUtil.toMap(launchingInfo.toJsonString());
            Object info = launchingInfo.getIdpInfo(providerName);
            // The IdP entry is used only when it is a Map; any other value is treated as absent.
            if (info instanceof Map) {
                idPInfo = (Map<String, Object>) info;
            }
        }

        String clientId = null;
        String clientSecret = null;
        Map<String, Object> consoleAdditionalInfo = new HashMap<>();
        if (idPInfo != null) {
            Object value = idPInfo.get("clientId");
            // toString turns non-string JSON values, such as numeric ids, into strings.
            clientId = value == null ? null : value.toString();
            value = idPInfo.get("clientSecret");
            clientSecret = value == null ? null : value.toString();
            value = idPInfo.get("additional");
            // "additional" is copied into a new map only when it is itself a Map.
            if (value instanceof Map) {
                consoleAdditionalInfo.putAll((Map<String, Object>) value);
            }
        }

        // Only the guest IdP gets an access token up front, namely the device's guest UUID; every
        // other IdP gets null.
        String idPAccessToken = "guest".equals(providerName) ? GamebaseSystemInfo.getInstance().getGuestUUID() : null;
        return new AuthProviderConfiguration(providerName, clientId, clientSecret, consoleAdditionalInfo,
                additionalInfo, CynoVioSdk.isDebugMode(), launchingInfoMap, idPAccessToken);
    }

    /**
     * Runs the IdP adapter of providerName and hands its credential to the gateway step; a provider
     * with no adapter fails with 3002, an adapter's failure reaches the callback.
     */
    private void signInThen(@NonNull Activity activity,
                            @Nullable String providerName,
                            @Nullable Map<String, Object> credentialInfo,
                            @Nullable final GamebaseDataCallback<AuthToken> callback,
                            @NonNull final GatewayStep step) {
        // A null name skips the lookup and reports 3002 with a null appended message.
        AuthProvider provider = providerName == null ? null : getProvider(providerName);
        if (provider == null) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_NOT_SUPPORTED_PROVIDER, providerName));
            return;
        }
        // Built once so the adapter login and the gateway step see the same configuration.
        final AuthProviderConfiguration configuration = createConfiguration(providerName, credentialInfo);
        loginWithProvider(activity, provider, configuration, new CredentialCallback() {
            @Override
            public void onCredential(@Nullable AuthProviderCredential credential, @Nullable GamebaseException exception) {
                if (exception != null) {
                    deliver(callback, null, exception);
                    return;
                }
                // The credential is non-null here, because loginWithProvider passes null only
                // together with an exception.
                step.send(configuration, credential);
            }
        });
    }

    /**
     * Initializes the adapter and runs its login on the main thread; the callback gets the credential
     * or the error (3009 for adapter failures, 3001 for a cancelled login).
     */
    private void loginWithProvider(@NonNull final Activity activity,
                                   @NonNull final AuthProvider provider,
                                   @NonNull final AuthProviderConfiguration configuration,
                                   @NonNull final CredentialCallback callback) {
        // Re-posts the whole call to the main looper, so every CredentialCallback outcome is
        // reported from the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The adapters start activities and show dialogs, so they run on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loginWithProvider(activity, provider, configuration, callback);
                }
            });
            return;
        }
        try {
            // The adapter is initialized with the application context; the activity itself goes
            // only to login.
            provider.initialize(activity.getApplicationContext(), configuration);
        } catch (RuntimeException e) {
            callback.onCredential(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_EXTERNAL_LIBRARY_ERROR, e.getMessage(), e));
            return;
        }
        // An adapter may record an initialize error instead of throwing. Both cases become 3009,
        // and the recorded error is kept as the cause.
        GamebaseException initializeError = provider.getInitializeError();
        if (initializeError != null) {
            callback.onCredential(null, GamebaseError.newError(DOMAIN, AUTH_EXTERNAL_LIBRARY_ERROR, initializeError));
            return;
        }
        if (!provider.isProviderSupported()) {
            GamebaseException unsupported = provider.getUnsupportedException();
            // The adapter's own unsupported error is preferred, with a generic 3002 as the
            // fallback.
            callback.onCredential(null, unsupported != null ? unsupported : GamebaseError.newError(DOMAIN, AUTH_NOT_SUPPORTED_PROVIDER));
            return;
        }

        // Set before login so that an activity result arriving during the flow reaches this
        // adapter. Each outcome below clears it through endActivityResult.
        activityResultProvider = provider;
        try {
            provider.login(activity, configuration, new AuthProvider.LoginCallback() {
                @Override
                public void onSuccess(@Nullable AuthProviderCredential credential, @Nullable AuthProviderProfile profile) {
                    endActivityResult(provider);
                    if (credential == null) {
                        callback.onCredential(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_EXTERNAL_LIBRARY_ERROR, "The IdP gave no credential."));
                        return;
                    }
                    // Kept under the configuration's provider name only after a credential. Failed
                    // or cancelled adapters are dropped, so the next getProvider creates a new
                    // one.
                    providers.put(configuration.getProviderName(), provider);
                    callback.onCredential(credential, null);
                }

                @Override
                public void onFail(@NonNull GamebaseException exception) {
                    endActivityResult(provider);
                    callback.onCredential(null, exception);
                }

                @Override
                public void onCancel(@Nullable Intent data) {
                    endActivityResult(provider);
                    callback.onCredential(null, GamebaseError.newError(DOMAIN, AUTH_USER_CANCELED));
                }
            });
        } catch (RuntimeException e) {
            // A synchronous exception from login also clears the pending adapter and becomes 3009.
            endActivityResult(provider);
            callback.onCredential(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_EXTERNAL_LIBRARY_ERROR, e.getMessage(), e));
        }
    }

    private void endActivityResult(AuthProvider provider) {
        // Clears only when the adapter is still the pending one, so an older adapter finishing
        // late can't unset a newer login's adapter.
        if (activityResultProvider == provider) {
            activityResultProvider = null;
        }
    }

    // ---- Gateway -------------------------------------------------------------------------------

    private void requestIdPLogin(@NonNull final AuthProviderConfiguration configuration,
                                 @NonNull final AuthProviderCredential credential,
                                 @Nullable final GamebaseDataCallback<AuthToken> callback) {
        ApiRequest request;
        try {
            // The constructor can reject the configuration or credential with
            // IllegalArgumentException, which becomes code 3 before anything is sent.
            request = new IdPLoginRequest(configuration, credential, serverApiVersion(), appId());
        } catch (IllegalArgumentException e) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, e.getMessage(), e));
            return;
        }
        // "idPLogin" is the apiId that ResponseErrorFactory gets when this request fails.
        requestLogin(request, "idPLogin", configuration.getProviderName(), credential, callback);
    }

    private void requestTokenLogin(@NonNull String providerName,
                                   @Nullable String headerAccessToken,
                                   @NonNull String payloadAccessToken,
                                   @Nullable String subCode,
                                   @Nullable Map<String, Object> extraParams,
                                   @Nullable AuthProviderCredential credential,
                                   @Nullable GamebaseDataCallback<AuthToken> callback) {
        ApiRequest request;
        try {
            request = new TokenLoginRequest(providerName, headerAccessToken, payloadAccessToken, subCode,
                    extraParams, serverApiVersion(), appId());
        } catch (IllegalArgumentException e) {
            deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, e.getMessage(), e));
            return;
        }
        // "tokenLogin" names failures of this request; the credential is null when the stored
        // token was used.
        requestLogin(request, "tokenLogin", providerName, credential, callback);
    }

    /**
     * Sends a login request; its reply (header plus token, member, ban, temporaryWithdrawal) becomes
     * the session.
     */
    private void requestLogin(@NonNull ApiRequest request,
                              @NonNull String apiId,
                              @NonNull final String providerName,
                              @Nullable final AuthProviderCredential credential,
                              @Nullable final GamebaseDataCallback<AuthToken> callback) {
        request(request, apiId, new ResultCallback() {
            @Override
            public void onResult(@Nullable ApiResponse response, @Nullable GamebaseException exception) {
                if (exception != null) {
                    deliver(callback, null, exception);
                    return;
                }
                // The whole reply JSON is read as an AuthToken; a reply with no token fails with
                // code 4 and leaves the session unchanged.
                AuthToken token = parseAuthToken(response);
                if (token == null) {
                    deliver(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_JSON_FORMAT, "The reply holds no token."));
                    return;
                }
                startSession(providerName, token, credential);
                deliver(callback, token, null);
            }
        });
    }

    /**
     * Sends a request over the web socket. A failed reply becomes the error for apiId; a ban or
     * forcing-mapping ticket in it is kept as the error's extra ("ban", "forcingMappingTicket").
     */
    private void request(@NonNull final ApiRequest request, @NonNull final String apiId, @NonNull final ResultCallback callback) {
        Logger.d(TAG, "request(" + apiId + ")");
        // The connection argument is unused. A transport exception is passed on unchanged, a null
        // response becomes 3999, and a non-success reply becomes the error mapped for apiId.
        CoreProvider.getInstance().getWebSocket().request(request, (connection, response, exception) -> {
            if (exception != null) {
                callback.onResult(null, exception);
                return;
            }
            if (response == null) {
                callback.onResult(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, AUTH_UNKNOWN_ERROR, "response null"));
                return;
            }
            if (!response.isSuccess()) {
                Logger.v(TAG, "Request " + apiId + " failed (" + response.getErrorDescription() + ")");
                GamebaseException error = ResponseErrorFactory.toClientError(response, DOMAIN, apiId);
                // The error is built first so the failed reply's extras can be attached to it.
                readFailureExtras(response, error);
                callback.onResult(null, error);
                return;
            }
            callback.onResult(response, null);
        });
    }

    private void readFailureExtras(@NonNull ApiResponse response, @NonNull GamebaseException error) {
        // Null when the reply isn't a JSON object; the error then carries no extras.
        Map<String, Object> message = JsonUtil.toMap(response.getJsonString());
        if (message == null) {
            return;
        }
        Object ban = message.get("ban");
        if (ban != null) {
            String banJson = JsonUtil.toJson(ban);
            // Overwritten by every failed reply that holds "ban", whatever the request was.
            banInfo = ValueObject.fromJson(banJson, BanInfo.class);
            error.putExtra("ban", banJson);
        }
        Object ticket = message.get("forcingMappingTicket");
        if (ticket != null) {
            // The ticket is only passed on as JSON text; this class doesn't keep it.
            error.putExtra("forcingMappingTicket", JsonUtil.toJson(ticket));
        }
    }

    @Nullable
    private static AuthToken parseAuthToken(@Nullable ApiResponse response) {
        if (response == null) {
            return null;
        }
        try {
            AuthToken token = ValueObject.fromJson(response.getJsonString(), AuthToken.class);
            // A reply that parses but holds no access token counts as having no token.
            return token == null || token.getAccessToken() == null ? null : token;
        } catch (RuntimeException e) {
            Logger.w(TAG, "The login reply can't be read: " + e.getMessage());
            return null;
        }
    }

    // ---- Session -------------------------------------------------------------------------------

    private void startSession(@NonNull String providerName, @NonNull AuthToken token, @Nullable AuthProviderCredential credential) {
        // The in-memory session and stored token change together, and a successful login clears
        // the last ban.
        authToken = token;
        banInfo = null;
        PreferencesUtil.putString(PREF_LAST_LOGGED_IN_PROVIDER, providerName);
        PreferencesUtil.putString(PREF_ACCESS_TOKEN, token.getAccessToken());
        // Without a credential (stored-token login), the stored sub code and extra parameters
        // stay. A credential without a sub code removes the stored one so an old code isn't
        // replayed.
        if (credential != null) {
            if (credential.getSubCode() != null) {
                PreferencesUtil.putString(PREF_SUB_CODE, credential.getSubCode());
            } else {
                PreferencesUtil.remove(PREF_SUB_CODE);
            }
            PreferencesUtil.putMap(PREF_AUTH_EXTRA_PARAMS, credential.getExtraParams());
        }
        // Keeps the push SDK's user id in step with the session; endSession sets it back to null.
        CynoVioSdk.setUserId(token.getUserId());
        Logger.d(TAG, "Logged in as " + token.getUserId() + " with " + providerName);
    }

    /**
     * Forgets the session; withdraw also forgets the last provider and its stored values.
     */
    private void endSession(@Nullable Activity activity, boolean skipIdPLogout, boolean withdraw) {
        // The adapters are copied and the map cleared first, so anything that reads providers
        // while the IdP calls run sees it empty.
        Map<String, AuthProvider> adapters = new HashMap<>(providers);
        providers.clear();
        activityResultProvider = null;
        if (!skipIdPLogout) {
            for (Map.Entry<String, AuthProvider> entry : adapters.entrySet()) {
                AuthProvider provider = entry.getValue();
                IdPResultLogger logger = new IdPResultLogger(entry.getKey(), withdraw ? "withdraw" : "logout");
                // Withdraw asks each adapter to withdraw only when an activity is available, and
                // falls back to logout otherwise.
                if (withdraw && activity != null) {
                    provider.withdraw(activity, logger);
                } else {
                    provider.logout(activity, logger);
                }
            }
        }
        // The token is cleared right after the IdP calls begin, without waiting for their
        // callbacks.
        authToken = null;
        PreferencesUtil.remove(PREF_ACCESS_TOKEN);
        // Logout keeps the last provider, sub code and extra parameters but removes the access
        // token, so loginForLastLoggedInProvider then fails with 3102 until the next login.
        if (withdraw) {
            PreferencesUtil.remove(PREF_LAST_LOGGED_IN_PROVIDER);
            PreferencesUtil.remove(PREF_SUB_CODE);
            PreferencesUtil.remove(PREF_AUTH_EXTRA_PARAMS);
        }
        CynoVioSdk.setUserId(null);
    }

    // ---- Helpers -------------------------------------------------------------------------------

    /**
     * Logs how an IdP logout or withdraw ended; the session ends whatever the IdP answers.
     */
    private static final class IdPResultLogger implements AuthProvider.LogoutCallback, AuthProvider.WithdrawCallback {
        /**
         * Used only in log lines that tell which IdP and operation ("logout" or "withdraw") the
         * result belongs to.
         */
        private final String providerName;
        private final String operation;

        IdPResultLogger(String providerName, String operation) {
            this.providerName = providerName;
            this.operation = operation;
        }

        @Override
        public void onSuccess() {
            Logger.d(TAG, "IdP " + operation + " of " + providerName + " succeeded");
        }

        @Override
        public void onCancel() {
            Logger.d(TAG, "IdP " + operation + " of " + providerName + " was canceled");
        }

        @Override
        public void onFail(@Nullable GamebaseException exception) {
            // The exception may be null, which string concatenation prints as "null".
            Logger.w(TAG, "IdP " + operation + " of " + providerName + " failed: " + exception);
        }
    }


    /**
     * Hands a transfer-account query, issue or renewal result to the game's callback.
     */
    private static final class TransferAccountResult implements TransferAccountService.QueryCallback,
            TransferAccountService.IssueCallback, TransferAccountService.RenewCallback {
        @Nullable
        private final GamebaseDataCallback<TransferAccountInfo> callback;

        /**
         * One object serves the query, issue and renewal callbacks, since all of them just pass
         * their info and error on.
         */
        TransferAccountResult(@Nullable GamebaseDataCallback<TransferAccountInfo> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(@Nullable TransferAccountInfo transferAccountInfo) {
            // Success forwards the info with a null error, which may itself be null if the service
            // gave none.
            deliver(callback, transferAccountInfo, null);
        }

        @Override
        public void onComplete(@Nullable TransferAccountInfo transferAccountInfo, @Nullable GamebaseException exception) {
            deliver(callback, transferAccountInfo, exception);
        }
    }

    @NonNull
    private TransferAccountClient transferAccountClient() {
        // A new client is built on every call, so it always uses the current web socket and system
        // info.
        return new TransferAccountClient(CoreProvider.getInstance().getWebSocket(), serverApiVersion(), appId());
    }

    private static String serverApiVersion() {
        return GamebaseSystemInfo.getInstance().getServerApiVersion();
    }

    private static String appId() {
        return GamebaseSystemInfo.getInstance().getAppId();
    }

    private static boolean isTrue(@Nullable Map<String, Object> map, String key) {
        if (map == null) {
            return false;
        }
        // Boolean.TRUE.equals is false for null, so missing keys need no separate check.
        return Boolean.TRUE.equals(map.get(key));
    }

    private static void deliver(@Nullable GamebaseCallback callback, @Nullable GamebaseException exception) {
        // A null callback drops the result. Otherwise the callback runs on the calling thread,
        // which can be a web-socket callback thread.
        if (callback != null) {
            callback.onCallback(exception);
        }
    }

    private static <T> void deliver(@Nullable GamebaseDataCallback<T> callback, @Nullable T data, @Nullable GamebaseException exception) {
        if (callback != null) {
            callback.onCallback(data, exception);
        }
    }
}
