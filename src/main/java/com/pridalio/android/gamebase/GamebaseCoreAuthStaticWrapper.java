/*
 * Static entry points for Gamebase account work: reading the current session's tokens and IDs,
 * logging in and out, withdrawing, linking extra identity providers to an account, and
 * transferring accounts. Each method reads the shared CoreProvider singleton. When an argument is
 * missing or Gamebase is not initialized, it fails early, through the caller's callback or by
 * returning null from a getter. Otherwise it delegates to the AuthCoreService that CoreProvider
 * exposes. Login and mapping calls first check the launching status and go ahead only when
 * CoreProvider.isPlayable accepts its code. Most asynchronous methods then hand their outcome to
 * the provider's internal report, normally after the caller's callback has run.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.pridalio.android.gamebase.util.StringUtil;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.provider.AuthProviderCredential;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The class declares no fields. Every method looks up CoreProvider.getInstance() at call time, so
 * each result depends on the initialization state, stored activity, launching status and session
 * that the singleton holds at that moment, not on anything cached here.
 */
public final class GamebaseCoreAuthStaticWrapper {

    /**
     * Gets Gamebase account's access token.
     *
     * @return This method returns Gamebase account's access token.
     * If Gamebase is not initialized, it returns null.
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    @Nullable
    public static String getAccessToken() {
        // An uninitialized SDK gives null plus a warning log rather than an exception, so callers
        // must null-check. The login requirement named in the annotation is not checked in this
        // method body, so what happens without a login is decided by AuthCoreService.
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        // The token comes straight from AuthCoreService, with no extra check or conversion in this
        // wrapper.
        return CoreProvider.getInstance().getAuthCoreService().getAccessToken();
    }

    /**
     * Gets the Gamebase account's authMappingKey list
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    static List<String> getAuthMappingList() {
        // When Gamebase is not initialized this returns null rather than an empty list, so code
        // that iterates the result needs a null check before looping.
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return CoreProvider.getInstance().getAuthCoreService().getAuthMappingList();
    }

    /**
     * Gets external service's user ID.
     *
     * @param providerName A provider name of external service
     * @return This method returns external service's user ID.
     * If Gamebase is not initialized or providerName is null, it returns null.
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    static String getAuthProviderUserID(String providerName) {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        // Only a null name is rejected here. An empty string passes through, is lowercased to
        // itself and reaches the service, unlike getAuthProviderAccessToken and
        // getAuthProviderProfile, which also return null early for an empty name.
        if (providerName == null) {
            return null;
        }

        // Lowercasing with Locale.ROOT makes the lookup key independent of the device language.
        // For example, "IDP" always becomes "idp", whereas the default-locale rule on a Turkish
        // device would give "ıdp" with a dotless i and miss the key.
        return CoreProvider.getInstance().getAuthCoreService().getAuthProviderUserID(providerName.toLowerCase(Locale.ROOT));
    }

    /**
     * Gets the ban information.
     *
     * @return This method returns the ban information.
     * If Gamebase is not initialized, it returns null.
     */
    @CoreProvider.RequiresInitialization
    static BanInfo getBanInfo() {
        // Its annotations list only the initialization requirement, with no login requirement,
        // unlike the token and ID getters around it. It still returns null, with a warning, before
        // initialization.
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return CoreProvider.getInstance().getAuthCoreService().getBanInfo();
    }

    /**
     * Returns the last logged-in provider name from AuthCoreService, or null before
     * initialization. buildLoginParams and loginForLastLoggedInProvider read the last provider
     * through Gamebase.getLastLoggedInProvider instead of calling this method directly.
     */
    @CoreProvider.RequiresInitialization
    @Nullable
    static String getLastLoggedInProvider() {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return CoreProvider.getInstance().getAuthCoreService().getLastLoggedInProvider();
    }

    /**
     * Gets Gamebase account's user ID.
     *
     * @return This method returns Gamebase account's user ID.
     * If Gamebase is not initialized, it returns null.
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    @Nullable
    static String getUserID() {
        // Same null-on-uninitialized rule as getAccessToken, so a null here can mean either "not
        // initialized" or whatever null the service itself returns.
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        return CoreProvider.getInstance().getAuthCoreService().getUserID();
    }

    /**
     * Gets external service's access token.
     *
     * @param providerName A provider name of external service
     * @return This method returns a external service access token.
     * If Gamebase is not initialized or providerName is null or empty, it returns null.
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    static String getAuthProviderAccessToken(String providerName) {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        // A null or empty name returns null without logging and without calling the service, so
        // the log shows nothing for this case, unlike the initialization failure above.
        if (providerName == null || providerName.isEmpty()) {
            return null;
        }

        // The name is normalised with Locale.ROOT exactly as in getAuthProviderUserID, so all
        // three provider lookups use the same lowercase key for a given input.
        return CoreProvider.getInstance().getAuthCoreService().getAuthProviderAccessToken(providerName.toLowerCase(Locale.ROOT));
    }

    /**
     * Gets external service's profile.
     *
     * @param providerName A provider name of external service
     * @return This method returns a external service profile.
     * If Gamebase is not initialized or providerName is null or empty, it returns null.
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    static AuthProviderProfile getAuthProviderProfile(String providerName) {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.");
            return null;
        }

        // The same null-or-empty guard as getAuthProviderAccessToken, so profile and token lookups
        // reject identical inputs.
        if (providerName == null || providerName.isEmpty()) {
            return null;
        }

        // The profile object is returned as the service gives it, with no copy made in this
        // wrapper.
        return CoreProvider.getInstance().getAuthCoreService().getAuthProviderProfile(providerName.toLowerCase(Locale.ROOT));
    }

    /**
     * Shared login path for credential maps, used by loginWithParams and changeLogin. It reports
     * nothing itself; callers wrap the callback to report.
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    private static void internalLogin(@Nullable final Activity activity,
                                       @Nullable final Map<String, Object> credentialInfo,
                                       @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // The activity is checked before setActivity, so a null activity never replaces the
        // activity CoreProvider already holds. The error uses code 3 with the method name appended
        // to the message.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "internalLogin() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "internalLogin() : activity is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }
        // This runs before the initialization check, so a call that then fails as "not
        // initialized" still leaves this activity stored as the provider's current one.
        CoreProvider.getInstance().setActivity(activity);

        // The credential is built from the raw map before initialization is known and before
        // launching is checked. It is therefore created even on paths that never use it, and a
        // null map is handed to the AuthProviderCredential constructor unchanged.
        final AuthProviderCredential credential = new AuthProviderCredential(credentialInfo);

        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
            // Code 1 is the error code every method in this class uses for the not-initialized
            // case, created without an appended message.
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }

            return;
        }

        // The rest of the flow runs inside this launching callback. Its outcome therefore reaches
        // the caller only through callback, possibly after internalLogin has already returned.
        CoreProvider.getInstance().requestLaunchingStatus(new CoreLaunching.LaunchingStatusCallback() {
            @Override
            public void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception) {
                // A failed launching request is handed back unchanged, and launchingStatus is not
                // read on this path. Only a null exception lets the code go on to inspect the
                // status code.
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }

                    return;
                }

                // Only a status code that CoreProvider.isPlayable accepts goes on to
                // loginWithCredential. Any other code fails without contacting the auth service.
                if (CoreProvider.isPlayable(launchingStatus.getCode())) {
                    // The inner callback forwards data and exception unchanged. Its only job is to
                    // tolerate a null caller callback, which the service would otherwise receive.
                    CoreProvider.getInstance().getAuthCoreService().loginWithCredential(activity, credential, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }
                        }
                    });
                } else {
                    // The outer error is created under the "Launching" domain with code 3701. It
                    // wraps a GamebaseException carrying the launching status code and message.
                    // Every launching-gated method in this class builds its launching failure in
                    // this same shape.
                    GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                    if (callback != null) {
                        callback.onCallback(null, launchingFailedException);
                    }
                }
            }
        });
    }

    /**
     * Builds a new map on each call from stored state rather than from arguments: the last
     * provider, the third IdP code, a saved sub code and saved extra params. Each key is added
     * only when its source is non-null, so an empty map means nothing was stored. The returned map
     * is mutable and belongs to the caller; login relies on that when it merges credentialInfo
     * into it.
     */
    @NonNull
    private static Map<String, Object> buildLoginParams() {
        Map<String, Object> params = new HashMap<>();

        // This is read before any initialization check in login and loginForLastLoggedInProvider,
        // because both call buildLoginParams ahead of their isInitialized test.
        String lastProviderName = Gamebase.getLastLoggedInProvider();
        if (lastProviderName != null) {
            params.put("provider_name", lastProviderName);
        }

        AuthCoreService authCoreService = CoreProvider.getInstance().getAuthCoreService();
        // The service is null-checked here, unlike in the other methods. This is needed because
        // buildLoginParams is called before the initialization checks in login and
        // loginForLastLoggedInProvider.
        if (authCoreService != null) {
            String thirdIdPCode = authCoreService.getThirdIdPCode();
            if (thirdIdPCode != null) {
                params.put("thirdIdPCode", thirdIdPCode);
            }
        }

        String subCode = null;
        // Any exception from the preferences read is swallowed and treated as "no saved value". A
        // preference failure therefore only leaves out sub_code rather than aborting the login or
        // its report.
        try {
            subCode = PreferencesUtil.getString("gamebase_sub_code", null);
        } catch (Exception ignore) { }
        if (subCode != null) {
            params.put("sub_code", subCode);
        }

        Map<String, Object> authExtraParams = null;
        try {
            // The saved extra params get the same swallow-and-skip handling. They are nested under
            // the single key extra_params rather than merged into the top level, so their keys
            // cannot overwrite provider_name, thirdIdPCode or sub_code.
            authExtraParams = PreferencesUtil.getMap("authExtraParams");
        } catch (Exception ignore) { }

        if (authExtraParams != null) {
            params.put("extra_params", authExtraParams);
        }

        return params;
    }

    /**
     * Get AuthToken.
     *
     * @param activity       Activity using Gamebase
     * @param providerName   Provider to login
     * @param credentialInfo Credential's information, nullable
     * @param callback       Result of login
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    public static void login(@Nullable final Activity activity,
                             final String providerName,
                             @Nullable final Map<String,Object> credentialInfo,
                             @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // login checks activity first, then providerName, and both fail with code 3 and an
        // appended message. These argument failures go to the callback but are not reported,
        // unlike the initialization and launching failures further down.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "login() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "login() : activity is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }
        if (providerName == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "login() : providerName is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "login() : providerName is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }
        // The activity is stored only after both argument checks pass, so a call rejected for a
        // null providerName leaves the previously stored activity in place.
        CoreProvider.getInstance().setActivity(activity);

        // These params are used only for reporting. The service call below receives the caller's
        // credentialInfo, not this merged map.
        final Map<String, Object> params = buildLoginParams();

        if(credentialInfo != null){
            // putAll lets credentialInfo override stored values. If the last provider was "a" and
            // credentialInfo holds provider_name "b", the reported provider_name becomes "b". A
            // null credentialInfo leaves the stored values as they are.
            params.putAll(credentialInfo);
        }

        // The callback runs first and the report second. The report receives the merged params, so
        // credentialInfo entries appear in it on this path.
        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "login() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }

            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportLogin(providerName, params, exception);
            }
            return;
        }

        // Unlike loginForLastLoggedInProvider, this asks for the launching status through
        // requestLaunchingStatus rather than reading the stored one, so the outcome arrives
        // asynchronously through the listener.
        CoreProvider.getInstance().requestLaunchingStatus(new CoreLaunching.LaunchingStatusCallback() {
            @Override
            public void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }

                    // A launching request failure is reported with the params built before login,
                    // including any credentialInfo entries merged in above.
                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportLogin(providerName, params, exception);
                    }
                    return;
                }

                if (CoreProvider.isPlayable(launchingStatus.getCode())) {
                    // The provider name reaches the service lowercased with Locale.ROOT, while
                    // every report keeps providerName as the caller wrote it. For example, "Guest"
                    // is sent as "guest" but reported as "Guest".
                    CoreProvider.getInstance().getAuthCoreService().login(activity, providerName.toLowerCase(Locale.ROOT), credentialInfo, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken authToken, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(authToken, exception);
                            }

                            // The params are rebuilt after the attempt, so the report reflects
                            // stored state as it stands after the login. If the login changed the
                            // last provider, the new one is reported. Unlike the failure paths,
                            // these rebuilt params contain no credentialInfo entries.
                            Map<String, Object> newParams = buildLoginParams();
                            if (CoreProvider.getInstance().getInternalReport() != null) {
                                CoreProvider.getInstance().getInternalReport().reportLogin(providerName, newParams, exception);
                            }
                        }
                    });
                } else {
                    // Same 3701 shape as internalLogin. The report here uses the pre-login params,
                    // because no login attempt was made that could change stored state.
                    GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                    if (callback != null) {
                        callback.onCallback(null, launchingFailedException);
                    }

                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportLogin(providerName, params, launchingFailedException);
                    }
                }
            }
        });
    }

    /**
     * Logs in again with the previously used provider. Unlike login, it takes no provider name,
     * does not merge credentialInfo into the reported params, and judges launching from the stored
     * status rather than requesting one.
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    public static void loginForLastLoggedInProvider(@Nullable final Activity activity,
                                @Nullable final Map<String, Object> credentialInfo,
                               @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Only the activity is validated. A null credentialInfo is allowed and is passed to the
        // service as is.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "loginForLastLoggedInProvider() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "loginForLastLoggedInProvider() : activity is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }
        CoreProvider.getInstance().setActivity(activity);

        // Reports only when a previously logged in provider is known.
        final boolean shouldReport = (CoreProvider.getInstance().getInternalReport() != null && !StringUtil.isNullOrEmpty(Gamebase.getLastLoggedInProvider()));
        // This is read again, separately from the shouldReport test. The provider name and the
        // params are captured here, before the login, and every report below reuses exactly these
        // values.
        final String lastProviderName = Gamebase.getLastLoggedInProvider();
        final Map<String, Object> params = buildLoginParams();

        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            // Even the not-initialized failure is reported only when shouldReport is true. A call
            // made with no known last provider therefore leaves no report on any path.
            if (shouldReport) {
                CoreProvider.getInstance().getInternalReport().reportLoginForLastLoggedInProvider(lastProviderName, params, exception);
            }
            return;
        }

        // This reads the status CoreProvider already holds instead of calling
        // requestLaunchingStatus, so there is no launching callback and the method goes straight
        // to the service or to the launching error.
        LaunchingStatus launchingStatus = CoreProvider.getInstance().getLaunchingStatus();
        // A null status counts as playable. Login therefore goes ahead when no launching status
        // has been stored, and only a stored code that isPlayable rejects blocks it.
        if (launchingStatus == null || CoreProvider.isPlayable(launchingStatus.getCode())) {
            CoreProvider.getInstance().getAuthCoreService().loginForLastLoggedInProvider(activity, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                @Override
                public void onCallback(AuthToken authToken, GamebaseException exception) {
                    if (callback != null) {
                        callback.onCallback(authToken, exception);
                    }

                    // The report uses the lastProviderName and params captured before login. This
                    // differs from login, which rebuilds its params after the attempt.
                    if (shouldReport) {
                        CoreProvider.getInstance().getInternalReport().reportLoginForLastLoggedInProvider(lastProviderName, params, exception);
                    }
                }
            });
        } else {
            // launchingStatus cannot be null here, because a null status took the first branch, so
            // reading its code and message is safe on this path.
            GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
            if (callback != null) {
                callback.onCallback(null, launchingFailedException);
            }

            if (shouldReport) {
                CoreProvider.getInstance().getInternalReport().reportLoginForLastLoggedInProvider(lastProviderName, params, launchingFailedException);
            }
        }
    }

    /**
     * credentialInfo is used as the whole credential, with none of the stored values from
     * buildLoginParams merged in, unlike login. Validation of activity, initialization and
     * launching all happens in internalLogin.
     */
    public static void loginWithParams(@Nullable final Activity activity,
                                       @Nullable final Map<String, Object> credentialInfo,
                                       @Nullable final GamebaseDataCallback<AuthToken> callback) {

        // This wrapper reports every outcome of internalLogin, including the null-activity and
        // not-initialized failures, because those are delivered through this same callback.
        GamebaseDataCallback<AuthToken> wrapperCallback = new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken data, GamebaseException exception) {
                if (callback != null) {
                    callback.onCallback(data, exception);
                }
                if (CoreProvider.getInstance().getInternalReport() != null) {
                    // The report gets the caller's original credentialInfo map, which may be null,
                    // together with the exception, or null on success.
                    CoreProvider.getInstance().getInternalReport().reportLoginWithCredential(credentialInfo, exception);
                }
            }
        };
        // All argument, initialization and launching checks happen inside internalLogin;
        // reporting comes only from the wrapper.
        internalLogin(activity, credentialInfo, wrapperCallback);
    }

    /**
     * This overload is the one that calls AuthCoreService.logout, and the report is a parameter
     * here rather than read from CoreProvider. It checks only initialization: the activity check
     * and setActivity are done in logoutWithReport. If this overload is called directly, the
     * activity goes to the service as given, and a null report turns reporting off.
     */
    public static void logout(
            @Nullable final Activity activity,
            @Nullable final Map<String, Object> configuration,
            @Nullable final GamebaseInternalReport report,
            @Nullable final GamebaseCallback callback) {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "logout() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(exception);
            }
            if (report != null) {
                // reportLogout takes the exception first and the configuration second, the reverse
                // of the argument order used by most other report calls here.
                report.reportLogout(exception, configuration);
            }
            return;
        }

        // Logout does not consult the launching status. The service callback is wrapped so that
        // the caller is notified before the report, on success and on failure alike.
        CoreProvider.getInstance().getAuthCoreService().logout(activity, configuration, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                if (callback != null) {
                    callback.onCallback(exception);
                }
                if (report != null) {
                    report.reportLogout(exception, configuration);
                }
            }
        });
    }

    /**
     * @param activity Android activity
     * @param callback Callback when success or fail withdraw
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void withdraw(@Nullable final Activity activity,
                                @Nullable final GamebaseCallback callback) {
        // Unlike login and removeMapping, withdraw reports even the null-activity failure, so
        // every outcome of this method reaches reportWithdraw when a report exists.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "withdraw() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "withdraw() : activity is null");
            if (callback != null) {
                callback.onCallback(exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportWithdraw(exception);
            }
            return;
        }
        // The activity is stored after the null check and before the initialization check, in the
        // same order as the other activity-taking methods.
        CoreProvider.getInstance().setActivity(activity);

        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportWithdraw(exception);
            }
            return;
        }

        // Withdraw goes straight to the service without a launching-status check, unlike login and
        // the mapping calls.
        CoreProvider.getInstance().getAuthCoreService().withdraw(activity, new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                if (callback != null) {
                    callback.onCallback(exception);
                }
                if (CoreProvider.getInstance().getInternalReport() != null) {
                    CoreProvider.getInstance().getInternalReport().reportWithdraw(exception);
                }
            }
        });
    }

    /**
     * @param activity Android activity
     * @param callback Callback when success or fail logout
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void logout(@Nullable final Activity activity,
                                 @Nullable final GamebaseCallback callback) {
        // A null configuration is passed on, so this overload behaves like the Map overload called
        // with null.
        logoutWithReport(activity, null, CoreProvider.getInstance().getInternalReport(), callback);
    }

    /**
     * @param activity      Android activity
     * @param configuration Configuration map object
     * @param callback      Callback when success or fail logout
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void logout(@Nullable final Activity activity,
                                 @Nullable final Map<String, Object> configuration,
                                 @Nullable final GamebaseCallback callback) {
        // The internal report is fetched from CoreProvider at call time and handed to
        // logoutWithReport, which lets tests substitute their own report through that method.
        logoutWithReport(activity, configuration, CoreProvider.getInstance().getInternalReport(), callback);
    }


    /**
     * Kept apart from logout so a report can be supplied in tests. The public overloads pass the
     * provider's current internal report.
     */
    @VisibleForTesting
    static void logoutWithReport(
            @Nullable final Activity activity,
            @Nullable final Map<String, Object> configuration,
            @Nullable final GamebaseInternalReport report,
            @Nullable final GamebaseCallback callback) {
        // A null activity fails here, is reported with the given configuration, and never reaches
        // logout(Activity, Map, GamebaseInternalReport, GamebaseCallback).
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "logout() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "logout() : activity is null");
            if (callback != null) {
                callback.onCallback(exception);
            }
            if (report != null) {
                report.reportLogout(exception, configuration);
            }
            return;
        }
        // The activity is stored only after the null check, then the four-argument logout performs
        // the initialization check and the service call.
        CoreProvider.getInstance().setActivity(activity);

        logout(activity, configuration, report, callback);
    }

    /**
     * Requests temporary withdrawal.
     *
     * @param callback Result of data with TemporaryWithdrawalInfo entity
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void requestTemporaryWithdrawal(@Nullable final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        // Temporary withdrawal takes no activity and skips the launching check, so initialization
        // is its only precondition here.
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportRequestTemporaryWithdrawal(exception);
            }
            return;
        }

        // Both the data and the exception are forwarded to the caller, but only the exception is
        // passed to reportRequestTemporaryWithdrawal.
        CoreProvider.getInstance().getAuthCoreService().requestTemporaryWithdrawal(new GamebaseDataCallback<TemporaryWithdrawalInfo>() {
            @Override
            public void onCallback(TemporaryWithdrawalInfo data, GamebaseException exception) {
                if (callback != null) {
                    callback.onCallback(data, exception);
                }
                if (CoreProvider.getInstance().getInternalReport() != null) {
                    CoreProvider.getInstance().getInternalReport().reportRequestTemporaryWithdrawal(exception);
                }
            }
        });
    }

    /**
     * @param activity       Android activity
     * @param credentialInfo Credential's information
     * @param callback       AuthToken result
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void addMapping(@Nullable final Activity activity,
                                  @Nullable final Map<String, Object> credentialInfo,
                                  @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Both argument failures in this overload report a newly built empty map rather than the
        // caller's credentialInfo. The report therefore never receives a null map from these two
        // paths, whereas the initialization and launching paths report the caller's map.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMapping() : activity is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            Map<String, Object> params = new HashMap<>();
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportAddMappingWithCredential(params, exception);
            }
            return;
        }

        // credentialInfo is required here. This check runs after the activity check, so a call
        // with both null fails on the activity alone.
        if (credentialInfo == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : credentialInfo is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMapping() : credentialInfo is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            Map<String, Object> params = new HashMap<>();
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportAddMappingWithCredential(params, exception);
            }
            return;
        }
        // setActivity runs only after both argument checks succeed.
        CoreProvider.getInstance().setActivity(activity);

        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportAddMappingWithCredential(credentialInfo, exception);
            }
            return;
        }


        // The mapping waits for the launching status, in the same pattern as login, and each
        // branch below reports with the caller's credentialInfo.
        CoreProvider.getInstance().requestLaunchingStatus(new CoreLaunching.LaunchingStatusCallback() {
            @Override
            public void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMappingWithCredential(credentialInfo, exception);
                    }
                    return;
                }

                if (CoreProvider.isPlayable(launchingStatus.getCode())) {
                    // The credential object is built only after the launching check passes, unlike
                    // internalLogin, which builds it before checking initialization.
                    AuthProviderCredential credential = new AuthProviderCredential(credentialInfo);
                    CoreProvider.getInstance().getAuthCoreService().addMappingWithCredential(activity, credential, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }
                            if (CoreProvider.getInstance().getInternalReport() != null) {
                                CoreProvider.getInstance().getInternalReport().reportAddMappingWithCredential(credentialInfo, exception);
                            }
                        }
                    });
                } else {
                    GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                    if (callback != null) {
                        callback.onCallback(null, launchingFailedException);
                    }

                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMappingWithCredential(credentialInfo, launchingFailedException);
                    }
                }
            }
        });
    }

    /**
     * Logs in using a forcing-mapping ticket by turning it into a credential map and running it
     * through internalLogin. The activity check, initialization check and launching check all
     * happen there.
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    public static void changeLogin(@Nullable final Activity activity,
                                @Nullable final ForcingMappingTicket forcingMappingTicket,
                                @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Here the report runs before the callback, the opposite order from the rest of the class.
        // It receives a new empty map and the null ticket.
        if (forcingMappingTicket == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "changeLogin() : 'forcingMappingTicket' is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "changeLogin() : 'forcingMappingTicket' is null");
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportChangeLogin(new HashMap<String, Object>(), forcingMappingTicket, exception);
            }
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        // The ticket's idPCode becomes provider_name and its accessToken becomes
        // gamebase_access_token, and ignore_already_logged_in is set to true. The same map
        // instance is passed to internalLogin and later to reportChangeLogin.
        final Map<String, Object> configuration = new HashMap<>();
        configuration.put("provider_name", forcingMappingTicket.idPCode);
        configuration.put("gamebase_access_token", forcingMappingTicket.accessToken);
        configuration.put("ignore_already_logged_in", true);

        // internalLogin also rejects a null activity and delivers that failure through this
        // callback, so it is still reported with the ticket configuration.
        internalLogin(activity, configuration, new GamebaseDataCallback<AuthToken>() {
            @Override
            public void onCallback(AuthToken data, GamebaseException exception) {
                if (callback != null) {
                    callback.onCallback(data, exception);
                }
                if (CoreProvider.getInstance().getInternalReport() != null) {
                    CoreProvider.getInstance().getInternalReport().reportChangeLogin(configuration, forcingMappingTicket, exception);
                }
            }
        });
    }

    /**
     * Transfer-account queries need no activity and skip the launching check. Only initialization
     * is tested before the service call.
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void queryTransferAccount(
            final GamebaseDataCallback<TransferAccountInfo> callback) {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                // The not-initialized failure is reported with a null response, so the report's
                // response argument is null on every failure raised in this wrapper.
                CoreProvider.getInstance().getInternalReport().reportQueryTransferAccount(null, exception);
            }
            return;
        }

        CoreProvider.getInstance().getAuthCoreService().queryTransferAccount(
                new GamebaseDataCallback<TransferAccountInfo>() {
                    @Override
                    public void onCallback(final TransferAccountInfo response,
                                           final GamebaseException exception) {
                        if (callback != null) {
                            callback.onCallback(response, exception);
                        }
                        if (CoreProvider.getInstance().getInternalReport() != null) {
                            CoreProvider.getInstance().getInternalReport().reportQueryTransferAccount(response, exception);
                        }
                    }
                });
    }

    /**
     * @param activity       Android activity
     * @param providerName   Provider name to map
     * @param credentialInfo Credential's information, nullable
     * @param callback       AuthToken result
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void addMapping(@Nullable final Activity activity,
                                   @Nullable final String providerName,
                                   @Nullable final Map<String, Object> credentialInfo,
                                   @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // This overload reports its argument failures with the caller's providerName and
        // credentialInfo as given, so reportAddMapping can receive a null providerName on the
        // second check.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMapping() : activity is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportAddMapping(providerName, credentialInfo, exception);
            }
            return;
        }
        if (providerName == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : providerName is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMapping() : providerName is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportAddMapping(providerName, credentialInfo, exception);
            }
            return;
        }

        // The activity is stored only once both activity and providerName are known to be
        // non-null.
        CoreProvider.getInstance().setActivity(activity);

        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportAddMapping(providerName, credentialInfo, exception);
            }
            return;
        }

        CoreProvider.getInstance().requestLaunchingStatus(new CoreLaunching.LaunchingStatusCallback() {
            @Override
            public void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMapping(providerName, credentialInfo, exception);
                    }
                    return;
                }

                if (CoreProvider.isPlayable(launchingStatus.getCode())) {
                    // providerName is passed to the service as given, without the Locale.ROOT
                    // lowercasing that login applies. credentialInfo may be null here, because
                    // this overload does not require it.
                    CoreProvider.getInstance().getAuthCoreService().addMapping(activity, providerName, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }
                            if (CoreProvider.getInstance().getInternalReport() != null) {
                                CoreProvider.getInstance().getInternalReport().reportAddMapping(providerName, credentialInfo, exception);
                            }
                        }
                    });
                } else {
                    GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                    if (callback != null) {
                        callback.onCallback(null, launchingFailedException);
                    }

                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMapping(providerName, credentialInfo, launchingFailedException);
                    }
                }
            }
        });
    }

    /**
     * Removes the mapping of the given provider.
     *
     * @param activity     Android activity
     * @param providerName Provider name of the mapping to remove.
     * @param callback     Result of the operation.
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void removeMapping(@Nullable final Activity activity,
                                     final String providerName,
                                     @Nullable final GamebaseCallback callback) {
        // removeMapping makes no report calls on any path, unlike the addMapping overloads.
        // Failures only reach the caller's callback.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "removeMapping() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "removeMapping() : activity is null");
            if (callback != null) {
                callback.onCallback(exception);
            }
            return;
        }
        CoreProvider.getInstance().setActivity(activity);

        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(exception);
            }
            return;
        }

        // The removal is gated by launching status in the same way as addMapping, so a
        // non-playable status blocks it with the 3701 error.
        CoreProvider.getInstance().requestLaunchingStatus(new CoreLaunching.LaunchingStatusCallback() {
            @Override
            public void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(exception);
                    }
                    return;
                }

                if (CoreProvider.isPlayable(launchingStatus.getCode())) {
                    // The caller's callback is handed straight to the service, including a null
                    // one. No report wrapper sits between them, so the result reaches only the
                    // caller.
                    CoreProvider.getInstance().getAuthCoreService().removeMapping(activity, providerName, callback);
                } else {
                    GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                    if (callback != null) {
                        callback.onCallback(launchingFailedException);
                    }
                }
            }
        });
    }

    /**
     * @param activity       Android activity
     * @param providerName   Provider name to map
     * @param accessToken    Forcing mapping key
     * @param credentialInfo Credential's information, nullable
     * @param callback       Result of data with AuthToken entity
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void addMappingForcibly(@Nullable final Activity activity,
                                          @Nullable final String providerName,
                                          @Nullable final String accessToken,
                                          @Nullable final Map<String, Object> credentialInfo,
                                          @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // Three argument checks run in order: activity, then providerName, then accessToken. None
        // of them is reported, while the initialization and launching outcomes below are.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMappingForcibly() : activity is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        if (providerName == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : providerName is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMappingForcibly() : providerName is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        // The log and error text call accessToken "forcingMappingKey", the name used for it in the
        // parameter documentation above.
        if (accessToken == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingKey is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMappingForcibly() : forcingMappingKey is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }
        CoreProvider.getInstance().setActivity(activity);

        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            // The report gets the access token first, then providerName and credentialInfo, the
            // argument order reportAddMappingForcibly expects.
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportAddMappingForcibly(accessToken, providerName, credentialInfo, exception);
            }
            return;
        }

        CoreProvider.getInstance().requestLaunchingStatus(new CoreLaunching.LaunchingStatusCallback() {
            @Override
            public void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMappingForcibly(accessToken, providerName, credentialInfo, exception);
                    }
                    return;
                }

                if (CoreProvider.isPlayable(launchingStatus.getCode())) {
                    // providerName, accessToken and the optional credentialInfo go to the service
                    // as given. The wrapper callback reports with the same values captured at call
                    // time.
                    CoreProvider.getInstance().getAuthCoreService().addMappingForcibly(activity, providerName, accessToken, credentialInfo, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }
                            if (CoreProvider.getInstance().getInternalReport() != null) {
                                CoreProvider.getInstance().getInternalReport().reportAddMappingForcibly(accessToken, providerName, credentialInfo, exception);
                            }
                        }
                    });
                } else {
                    GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                    if (callback != null) {
                        callback.onCallback(null, launchingFailedException);
                    }

                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMappingForcibly(accessToken, providerName, credentialInfo, launchingFailedException);
                    }
                }
            }
        });
    }

    /**
     * This is the credential-map variant. It takes credentialInfo before accessToken, the reverse
     * of the overload that takes a provider name, and it reports through
     * reportAddMappingForciblyWithCredential.
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void addMappingForcibly(@Nullable final Activity activity,
                                  @Nullable final Map<String, Object> credentialInfo,
                                  @Nullable final String accessToken,
                                  @Nullable final GamebaseDataCallback<AuthToken> callback) {
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMappingForcibly() : activity is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        // Here credentialInfo is required, unlike addMappingForcibly(Activity, String, String, Map, callback) where it is optional.
        // Argument failures are again not reported.
        if (credentialInfo == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : credentialInfo is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMappingForcibly() : credentialInfo is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        if (accessToken == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingKey is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMappingForcibly() : forcingMappingKey is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }
        // The activity is stored only after all three argument checks pass.
        CoreProvider.getInstance().setActivity(activity);

        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportAddMappingForciblyWithCredential(accessToken, credentialInfo, exception);
            }
            return;
        }

        // Launching is checked before any credential object is created, so a non-playable status
        // never builds one.
        CoreProvider.getInstance().requestLaunchingStatus(new CoreLaunching.LaunchingStatusCallback() {
            @Override
            public void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMappingForciblyWithCredential(accessToken, credentialInfo, exception);
                    }
                    return;
                }

                if (CoreProvider.isPlayable(launchingStatus.getCode())) {
                    // As in the credential addMapping, AuthProviderCredential is built only on the
                    // playable path, and the report keeps receiving the original map rather than
                    // this object.
                    AuthProviderCredential credential = new AuthProviderCredential(credentialInfo);
                    CoreProvider.getInstance().getAuthCoreService().addMappingForciblyWithCredential(activity, credential, accessToken, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }
                            if (CoreProvider.getInstance().getInternalReport() != null) {
                                CoreProvider.getInstance().getInternalReport().reportAddMappingForciblyWithCredential(accessToken, credentialInfo, exception);
                            }
                        }
                    });
                } else {
                    GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                    if (callback != null) {
                        callback.onCallback(null, launchingFailedException);
                    }

                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMappingForciblyWithCredential(accessToken, credentialInfo, launchingFailedException);
                    }
                }
            }
        });
    }

    /**
     * Creates the mapping forcibly with the given ticket.
     *
     * @param activity             Android activity
     * @param forcingMappingTicket ForcingMappingTicket from GamebaseException data
     * @param callback             Result of data with AuthToken entity
     */
    @CoreProvider.RequiresActivity
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    public static void addMappingForcibly(@Nullable final Activity activity,
                                   @Nullable final ForcingMappingTicket forcingMappingTicket,
                                   @Nullable final GamebaseDataCallback<AuthToken> callback) {
        // The ticket variant needs only an activity and a ticket. Both argument failures go to the
        // callback without being reported.
        if (activity == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : activity is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMappingForcibly() : activity is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }

        if (forcingMappingTicket == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : forcingMappingTicket is null");
            GamebaseException exception = GamebaseError.newErrorWithAppendMessage(GamebaseCoreAuthStaticWrapper.class.getName(), 3, "addMappingForcibly() : forcingMappingTicket is null");
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            return;
        }
        // The activity is stored once both checks pass.
        CoreProvider.getInstance().setActivity(activity);

        if(!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                // Every report call in this overload receives the whole ticket object, and this
                // one has a non-null ticket because the null case returned earlier.
                CoreProvider.getInstance().getInternalReport().reportAddMappingForciblyWithTicket(forcingMappingTicket, exception);
            }
            return;
        }

        CoreProvider.getInstance().requestLaunchingStatus(new CoreLaunching.LaunchingStatusCallback() {
            @Override
            public void onLaunchingChanged(LaunchingStatus launchingStatus, GamebaseException exception) {
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(null, exception);
                    }
                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMappingForciblyWithTicket(forcingMappingTicket, exception);
                    }
                    return;
                }

                if (CoreProvider.isPlayable(launchingStatus.getCode())) {
                    // The ticket is passed to the service without being unpacked. This differs
                    // from changeLogin, which copies its fields into a credential map.
                    CoreProvider.getInstance().getAuthCoreService().addMappingForciblyWithTicket(activity, forcingMappingTicket, new GamebaseDataCallback<AuthToken>() {
                        @Override
                        public void onCallback(AuthToken data, GamebaseException exception) {
                            if (callback != null) {
                                callback.onCallback(data, exception);
                            }
                            if (CoreProvider.getInstance().getInternalReport() != null) {
                                CoreProvider.getInstance().getInternalReport().reportAddMappingForciblyWithTicket(forcingMappingTicket, exception);
                            }
                        }
                    });
                } else {
                    GamebaseException launchingFailedException = GamebaseError.newError("Launching", 3701, new GamebaseException("Launching", launchingStatus.getCode(), launchingStatus.getMessage()));
                    if (callback != null) {
                        callback.onCallback(null, launchingFailedException);
                    }

                    if (CoreProvider.getInstance().getInternalReport() != null) {
                        CoreProvider.getInstance().getInternalReport().reportAddMappingForciblyWithTicket(forcingMappingTicket, launchingFailedException);
                    }
                }
            }
        });
    }

    /**
     * Issuing a transfer account takes no activity and no launching check. The shape matches
     * queryTransferAccount, including a null response in the report on initialization failure.
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportIssueTransferAccount(null, exception);
            }
            return;
        }

        // The service's response and exception both go to the caller and to
        // reportIssueTransferAccount.
        CoreProvider.getInstance().getAuthCoreService().issueTransferAccount(
                new GamebaseDataCallback<TransferAccountInfo>() {
                    @Override
                    public void onCallback(final TransferAccountInfo response,
                                           final GamebaseException exception) {
                        if (callback != null) {
                            callback.onCallback(response, exception);
                        }
                        if (CoreProvider.getInstance().getInternalReport() != null) {
                            CoreProvider.getInstance().getInternalReport().reportIssueTransferAccount(response, exception);
                        }
                    }
                });
    }

    /**
     * Initialization is checked before the configuration null check. An uninitialized call with a
     * null configuration therefore fails with code 1, not with the null-configuration error.
     */
    @CoreProvider.RequiresInitialization
    static void renewTransferAccount(
            @Nullable final TransferAccountRenewConfiguration configuration,
            final GamebaseDataCallback<TransferAccountInfo> callback) {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                // The configuration may still be null at this point, since it has not yet been
                // checked, and it is reported as given.
                CoreProvider.getInstance().getInternalReport().reportRenewTransferAccount(configuration, null, exception);
            }
            return;
        }

        // A null configuration fails with code 3 and an appended message, and is reported with
        // that null configuration and a null response.
        if (configuration == null) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null");
            final GamebaseException gamebaseException = GamebaseError.newErrorWithAppendMessage(
                    GamebaseCoreAuthStaticWrapper.class.getName(),
                    3,
                    "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null");

            if (callback != null) {
                callback.onCallback(null, gamebaseException);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportRenewTransferAccount(configuration, null, gamebaseException);
            }

            return;
        }

        // Only a non-null configuration reaches the service, and the same instance is later passed
        // to the report with the response.
        CoreProvider.getInstance().getAuthCoreService().renewTransferAccount(
                configuration,
                new GamebaseDataCallback<TransferAccountInfo>() {
                    @Override
                    public void onCallback(final TransferAccountInfo response,
                                           final GamebaseException exception) {
                        if (callback != null) {
                            callback.onCallback(response, exception);
                        }
                        if (CoreProvider.getInstance().getInternalReport() != null) {
                            CoreProvider.getInstance().getInternalReport().reportRenewTransferAccount(configuration, response, exception);
                        }
                    }
                });
    }

    /**
     * Neither providerName nor decoratedCoupon is validated here; both go to the service as given.
     * The coupon is never passed to the report, which receives only providerName and the response.
     */
    @CoreProvider.RequiresInitialization
    static void transferAccountWithIdPLogin(
            final String providerName,
            final String decoratedCoupon,
            final GamebaseDataCallback<AuthToken> callback) {
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(null, exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportTransferAccountWithIdPLogin(providerName, null, exception);
            }
            return;
        }

        // This transfer login skips the activity and launching checks that login performs, so
        // initialization is the only precondition tested in this wrapper.
        CoreProvider.getInstance().getAuthCoreService().transferAccountWithIdPLogin(
                providerName,
                decoratedCoupon,
                new GamebaseDataCallback<AuthToken>() {
                    @Override
                    public void onCallback(final AuthToken response,
                                           final GamebaseException exception) {
                        if (callback != null) {
                            callback.onCallback(response, exception);
                        }
                        if (CoreProvider.getInstance().getInternalReport() != null) {
                            CoreProvider.getInstance().getInternalReport().reportTransferAccountWithIdPLogin(providerName, response, exception);
                        }
                    }
                });
    }

    /**
     * Cancels temporary withdrawal.
     *
     * @param callback result of operation.
     */
    @CoreProvider.RequiresInitialization
    @CoreProvider.RequiresLogin
    static public void cancelTemporaryWithdrawal(@Nullable final GamebaseCallback callback) {
        // Cancelling temporary withdrawal takes no activity and no launching check. The
        // not-initialized failure is reported like the other withdrawal calls.
        if (!CoreProvider.getInstance().isInitialized()) {
            Logger.w("GamebaseCoreAuthStaticWrapper", "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.");
            GamebaseException exception = GamebaseError.newError(GamebaseCoreAuthStaticWrapper.class.getName(), 1);
            if (callback != null) {
                callback.onCallback(exception);
            }
            if (CoreProvider.getInstance().getInternalReport() != null) {
                CoreProvider.getInstance().getInternalReport().reportCancelTemporaryWithdrawal(exception);
            }
            return;
        }

        // The wrapper notifies the caller first and the report second with the same exception,
        // which is null on success.
        CoreProvider.getInstance().getAuthCoreService().cancelTemporaryWithdrawal(new GamebaseCallback() {
            @Override
            public void onCallback(GamebaseException exception) {
                if (callback != null) {
                    callback.onCallback(exception);
                }
                if (CoreProvider.getInstance().getInternalReport() != null) {
                    CoreProvider.getInstance().getInternalReport().reportCancelTemporaryWithdrawal(exception);
                }
            }
        });
    }

}
