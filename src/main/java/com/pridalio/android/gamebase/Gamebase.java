/*
 * Exposes the SDK's features as static calls and keeps no state of its own. Nearly every method
 * hands its arguments, callbacks included, to an internal wrapper, singleton or static helper.
 * Nested classes group these calls by feature: network, push, purchase, web view, community,
 * contact, image notice, launching, temporary withdrawal, analytics, utilities, terms and logging.
 * Convenience overloads fill missing arguments with null or a default configuration and pass them
 * to a fuller overload, so each feature has one real hand-off point. Each add method has matching
 * remove and remove-all methods that act on the same shared manager.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.CynoVioSdk;
import com.cynovio.android.logger.LogLevel;
import com.pridalio.android.gamebase.imagenotice.LoggerFacade;
import com.pridalio.android.gamebase.internal.ObserverManager;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebaseNotificationOptions;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.base.ui.SimpleAlertDialog;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.base.util.PermissionsUtil;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import java.util.List;
import java.util.Map;

/**
 * The class is final and every member, nested classes included, is static, so calls need no
 * instance and cannot be changed by subclassing.
 */
public final class Gamebase {

    /**
     * @deprecated This is no longer used.
     */
    @Deprecated
    public static void activeApp(Context context) {}

    /**
     * Handlers go into GamebaseEventHandlerManager, the same store that removeEventHandler and
     * removeAllEventHandler act on.
     */
    public static void addEventHandler(GamebaseEventHandler eventHandler) {
        GamebaseEventHandlerManager.add(eventHandler);
    }

    /**
     * Passes null login credentials to the four-argument overload, so both forms end in the same
     * wrapper call. Calling addMapping(activity, null, callback) with a literal null does not
     * compile, because the String and Map overloads are then equally applicable.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull String providerName, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        addMapping(activity, providerName, null, callback);
    }

    /**
     * The credentials map may be null and is forwarded together with the provider name and
     * callback.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull String providerName, @Nullable Map<String, Object> loginCredentials, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMapping(activity, providerName, loginCredentials, callback);
    }

    /**
     * Takes the ticket as a ForcingMappingTicket object, the same type changeLogin accepts,
     * instead of the separate provider-name and ticket strings used by the other overloads.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull ForcingMappingTicket ticket, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, ticket, callback);
    }

    /**
     * Fills in null credentials and defers to the five-argument overload, so both string forms
     * share one hand-off to the auth wrapper.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String providerName, @NonNull String ticket, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        addMappingForcibly(activity, providerName, ticket, null, callback);
    }

    /**
     * The three-argument string form also ends here. The ticket-object and Map forms each reach
     * their own wrapper overload instead.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull String providerName, @NonNull String ticket, @Nullable Map<String, Object> loginCredentials, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, providerName, ticket, loginCredentials, callback);
    }

    /**
     * The parameter order here is (params, forcingMappingKey), while the string overloads take (providerName,
     * ticket). The first argument's type, a Map rather than a String, decides which overload Java
     * picks.
     */
    public static void addMappingForcibly(@NonNull Activity activity, @NonNull Map<String, Object> params, @NonNull String forcingMappingKey, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMappingForcibly(activity, params, forcingMappingKey, callback);
    }

    /**
     * The params map is passed to the wrapper whole, with no separate provider name, as in the Map
     * form of login.
     */
    public static void addMapping(@NonNull Activity activity, @NonNull Map<String, Object> params, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.addMapping(activity, params, callback);
    }

    /**
     * Observers are kept by the shared ObserverManager.INSTANCE, which removeObserver and
     * removeAllObserver also use.
     */
    public static void addObserver(Observer observer) {
        ObserverManager.INSTANCE.addObserver(observer);
    }

    /**
     * Server push events are held by the ServerPushWrapper singleton, the same instance that
     * removeServerPushEvent and removeAllServerPushEvent act on.
     */
    public static void addServerPushEvent(ServerPushEvent eventHandler) {
        ServerPushWrapper.getInstance().addEvent(eventHandler);
    }

    /**
     * Accepts a ForcingMappingTicket object, the same type that addMappingForcibly takes, and
     * forwards it with the Activity and callback.
     */
    public static void changeLogin(@NonNull Activity activity, @NonNull ForcingMappingTicket ticket, @Nullable final GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.changeLogin(activity, ticket, callback);
    }

    /**
     * Returns directly from the auth wrapper with no Activity or callback, unlike the login and
     * mapping calls, which report their results through callbacks.
     */
    public static String getAccessToken() {
        return GamebaseCoreAuthStaticWrapper.getAccessToken();
    }

    /**
     * Query the logged in AuthProvider for account mapping.
     */
    public static List<String> getAuthMappingList() {
        // The list is returned directly rather than through a callback.
        return GamebaseCoreAuthStaticWrapper.getAuthMappingList();
    }

    /**
     * Provider-specific lookups are keyed by provider name. This getter, the user-ID getter and
     * the profile getter all read from the auth wrapper and return without a callback.
     */
    public static String getAuthProviderAccessToken(@NonNull String providerName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderAccessToken(providerName);
    }

    /**
     * Returns the profile information of the AuthProvider
     */
    public static AuthProviderProfile getAuthProviderProfile(@NonNull String authProviderName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderProfile(authProviderName);
    }

    public static String getAuthProviderUserID(@NonNull String providerName) {
        return GamebaseCoreAuthStaticWrapper.getAuthProviderUserID(providerName);
    }

    public static BanInfo getBanInfo() {
        return GamebaseCoreAuthStaticWrapper.getBanInfo();
    }

    /**
     * The carrier, country, language and SDK-version getters all read from the GamebaseSystemInfo
     * singleton, which also holds the store code behind the deprecated Purchase store-code
     * methods.
     */
    public static String getCarrierCode() {
        return GamebaseSystemInfo.getInstance().getCarrierCode();
    }

    public static String getCarrierName() {
        return GamebaseSystemInfo.getInstance().getCarrierName();
    }

    public static String getCountryCode() {
        return GamebaseSystemInfo.getInstance().getCountryCode();
    }

    /**
     * The device and USIM country codes come from separate getters, and getCountryCode is a third,
     * separate value.
     */
    public static String getCountryCodeOfDevice() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfDevice();
    }

    public static String getCountryCodeOfUSIM() {
        return GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM();
    }

    public static String getDeviceLanguageCode() {
        return GamebaseSystemInfo.getInstance().getDeviceLanguageCode();
    }

    /**
     * The display language is read from LanguageStatic, the store that setDisplayLanguageCode
     * writes, not from GamebaseSystemInfo. It is therefore a separate value from
     * getDeviceLanguageCode.
     */
    public static String getDisplayLanguageCode() {
        return LanguageStatic.getLanguage();
    }

    /**
     * Returns the name of the AuthProvider that the user has last logged in with or null if there is no information on the AuthProvider the user has used for log in.
     */
    @Nullable
    public static String getLastLoggedInProvider() {
        return GamebaseCoreAuthStaticWrapper.getLastLoggedInProvider();
    }

    public static String getSDKVersion() {
        return GamebaseSystemInfo.getInstance().getSDKVersion();
    }

    /**
     * The user ID comes from the auth wrapper, the same source as the access-token and ban-info
     * getters.
     */
    public static String getUserID() {
        return GamebaseCoreAuthStaticWrapper.getUserID();
    }

    /**
     * Initializes the SDK.
     *
     * @param activity      Specify {@link Activity}.
     * @param configuration Configuration information to initialize with
     * @param callback      Callback (gets called after initialization)
     */
    public static void initialize(Activity activity, GamebaseConfiguration configuration, @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        // Initialization runs on the CoreProvider singleton. isInitialized and onActivityResult go
        // to the same instance, so all three work on the same object.
        CoreProvider.getInstance().initialize(activity, configuration, callback);
    }

    /**
     * Gets the information about whether the debug mode is on or off.
     *
     * @return (True if the debug mode is on)
     */
    public static boolean isDebugMode() {
        // Reports the flag that setDebugMode stores in DebugModeWrapper.
        return DebugModeWrapper.isDebugMode();
    }

    /**
     * Asks the same CoreProvider instance that initialize uses.
     */
    public static boolean isInitialized() {
        return CoreProvider.getInstance().isInitialized();
    }

    /**
     * Sandbox status comes from LaunchingWrapper, the singleton that the Launching nested class
     * also reads.
     */
    public static boolean isSandbox() {
        return LaunchingWrapper.getInstance().isSandbox();
    }

    /**
     * Checks if the callback transfer parameter is a success or failure.
     *
     * @param gamebaseException Error object
     */
    public static boolean isSuccess(@Nullable GamebaseException gamebaseException) {
        // A null exception is accepted and passed on to GamebaseError.isSuccess, which decides the
        // result.
        return GamebaseError.isSuccess(gamebaseException);
    }

    /**
     * Issues a transfer account.
     */
    public static void issueTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        // Issuing, querying and renewing a transfer account each report a TransferAccountInfo
        // through a callback from the auth wrapper. Only renewing needs a configuration.
        GamebaseCoreAuthStaticWrapper.issueTransferAccount(callback);
    }

    /**
     * Fills in null credentials and reuses the four-argument login. A call such as login(activity,
     * null, callback) is ambiguous between the String and Map overloads and does not compile, so a
     * typed variable is needed.
     */
    public static void login(@NonNull Activity activity, String providerName, @Nullable GamebaseDataCallback<AuthToken> callback) {
        login(activity, providerName, null, callback);
    }

    public static void login(@NonNull Activity activity, String providerName, @Nullable Map<String, Object> loginCredentials, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.login(activity, providerName, loginCredentials, callback);
    }

    /**
     * A Map here selects loginWithParams on the wrapper instead of the provider-name login, and no
     * provider name is passed separately.
     */
    public static void login(@NonNull Activity activity, @NonNull Map<String, Object> params, @Nullable GamebaseDataCallback<AuthToken> callback) {
        GamebaseCoreAuthStaticWrapper.loginWithParams(activity, params, callback);
    }

    /**
     * Log in with the AuthProvider that was last logged in.
     *
     * @param activity activity
     * @param callback The callback where the payload will be returned after the login attempt has finished.
     */
    public static void loginForLastLoggedInProvider(@NonNull Activity activity, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // Passes null credentials into the same wrapper method that the three-argument overload
        // uses.
        GamebaseCoreAuthStaticWrapper.loginForLastLoggedInProvider(activity, null, callback);
    }

    /**
     * Log in with the AuthProvider that was last logged in.
     *
     * @param activity activity
     * @param callback The callback where the payload will be returned after the login attempt has finished.
     */
    public static void loginForLastLoggedInProvider(@NonNull Activity activity, @Nullable Map<String, Object> loginCredentials, @Nullable GamebaseDataCallback<AuthToken> callback) {
        // The credentials map may be null, as the two-argument overload shows by passing null
        // itself.
        GamebaseCoreAuthStaticWrapper.loginForLastLoggedInProvider(activity, loginCredentials, callback);
    }

    /**
     * Log out of the account currently logged in.
     *
     * @param activity activity
     * @param callback Callback (Gets called after logout)
     */
    public static void logout(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        // Logout takes a plain GamebaseCallback rather than the data callback that login uses.
        GamebaseCoreAuthStaticWrapper.logout(activity, callback);
    }

    /**
     * Call from onActivityResult () of the Activity.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code, result code and Intent go to the CoreProvider singleton unchanged, and
        // nothing is filtered by request code at this level.
        CoreProvider.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queries the transfer account data.
     */
    public static void queryTransferAccount(final GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCoreAuthStaticWrapper.queryTransferAccount(callback);
    }

    /**
     * Removes all event handlers.
     */
    public static void removeAllEventHandler() {
        // Clears GamebaseEventHandlerManager, the store that addEventHandler fills.
        GamebaseEventHandlerManager.removeAll();
    }

    public static void removeAllObserver() {
        ObserverManager.INSTANCE.removeAllObservers();
    }

    public static void removeAllServerPushEvent() {
        ServerPushWrapper.getInstance().removeAllEvents();
    }

    public static void removeEventHandler(GamebaseEventHandler eventHandler) {
        GamebaseEventHandlerManager.remove(eventHandler);
    }

    /**
     * Removal takes only the provider name, with no credentials map, unlike addMapping.
     */
    public static void removeMapping(@NonNull Activity activity, @NonNull String providerName, @Nullable final GamebaseCallback callback) {
        GamebaseCoreAuthStaticWrapper.removeMapping(activity, providerName, callback);
    }

    public static void removeObserver(Observer observer) {
        ObserverManager.INSTANCE.removeObserver(observer);
    }

    public static void removeServerPushEvent(ServerPushEvent eventHandler) {
        ServerPushWrapper.getInstance().removeEvent(eventHandler);
    }

    /**
     * Renews the transfer account data.
     */
    public static void renewTransferAccount(@NonNull TransferAccountRenewConfiguration configuration, final GamebaseDataCallback<TransferAccountInfo> callback) {
        GamebaseCoreAuthStaticWrapper.renewTransferAccount(configuration, callback);
    }

    /**
     * Updates two separate flags in order, DebugModeWrapper first and then CynoVioSdk, so both
     * layers switch together. isDebugMode reads only the first of them.
     */
    public static void setDebugMode(boolean debugMode) {
        DebugModeWrapper.setDebugMode(debugMode);
        CynoVioSdk.setDebugMode(debugMode);
    }

    /**
     * Written to LanguageStatic, the same store that getDisplayLanguageCode reads.
     */
    public static void setDisplayLanguageCode(@NonNull String language) {
        LanguageStatic.setLanguage(language);
    }

    /**
     * Switches to the login at the external AuthProvider using the transfer account.
     *
     * @param providerName  The name of the external AuthProvider
     * @param transferToken Transfer token
     */
    public static void transferAccountWithIdPLogin(String providerName, String transferToken, final GamebaseDataCallback<AuthToken> callback) {
        // Unlike login, this takes no Activity. Only the provider name, transfer token and
        // callback go to the wrapper.
        GamebaseCoreAuthStaticWrapper.transferAccountWithIdPLogin(providerName, transferToken, callback);
    }

    /**
     * TemporaryWithdrawal.withdrawImmediately calls this method, so both entry points take the
     * same path to the auth wrapper.
     */
    public static void withdraw(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
        GamebaseCoreAuthStaticWrapper.withdraw(activity, callback);
    }

    /**
     * Read-only network queries, each answered by the NetworkWrapper singleton. The type is
     * returned as an int and the type name as a String.
     */
    public static final class Network {

        public static int getType() {
            return NetworkWrapper.getInstance().getType();
        }

        public static String getTypeName() {
            return NetworkWrapper.getInstance().getTypeName();
        }

        public static boolean isConnected() {
            return NetworkWrapper.getInstance().isConnected();
        }
    }

    /**
     * Push calls go to static PushWrapper methods. Queries and registration report through
     * callbacks, while getNotificationOptions returns directly and needs only a Context.
     */
    public static final class Push {

        public static GamebaseNotificationOptions getNotificationOptions(@NonNull Context context) {
            return PushWrapper.getNotificationOptions(context);
        }

        public static void queryNotificationAllowed(@NonNull Context context, @NonNull GamebaseDataCallback<Boolean> callback) {
            PushWrapper.queryNotificationAllowed(context, callback);
        }

        public static void queryPush(@NonNull Activity activity, @NonNull GamebaseDataCallback<PushConfiguration> callback) {
            PushWrapper.queryPush(activity, callback);
        }

        public static void queryTokenInfo(@NonNull Activity activity, @NonNull GamebaseDataCallback<GamebasePushTokenInfo> callback) {
            PushWrapper.queryTokenInfo(activity, callback);
        }

        public static void registerPush(@NonNull Activity activity, @NonNull PushConfiguration configuration, @NonNull GamebaseCallback callback) {
            PushWrapper.registerPush(activity, configuration, callback);
        }

        /**
         * Same as the other registerPush, but with explicit notification options of the type that
         * getNotificationOptions returns.
         */
        public static void registerPush(@NonNull Activity activity, @NonNull PushConfiguration configuration, @NonNull GamebaseNotificationOptions notificationOptions, @NonNull GamebaseCallback callback) {
            PushWrapper.registerPush(activity, configuration, notificationOptions, callback);
        }
    }

    /**
     * Store purchases and receipt queries, mostly sent to PurchaseStatic. The deprecated
     * store-code pair instead reads and writes GamebaseSystemInfo.
     */
    public static final class Purchase {

        @Deprecated
        public static String getStoreCode() {
            return GamebaseSystemInfo.getInstance().getStoreCode();
        }

        @Deprecated
        public static void requestActivatedPurchases(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Builds a configuration with setAllStores(true) and calls the configuration overload,
            // so this form always queries with the all-stores setting.
            Purchase.requestActivatedPurchases(activity, PurchasableConfiguration.newBuilder().setAllStores(true).build(), callback);
        }

        /**
         * Goes to getPurchasedReceipts, a different PurchaseStatic method from the
         * getPurchasedReceiptsList used by requestItemListOfNotConsumed.
         */
        public static void requestActivatedPurchases(@NonNull Activity activity, @NonNull PurchasableConfiguration configuration, @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            PurchaseStatic.getPurchasedReceipts(activity, configuration, callback);
        }

        /**
         * Reaches getPurchasableItems, while requestItemListPurchasable reaches
         * getPurchasableItemsList, so the two item-list calls take different paths.
         */
        public static void requestItemListAtIAPConsole(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            PurchaseStatic.getPurchasableItems(activity, callback);
        }

        @Deprecated
        public static void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            // Unlike the deprecated requestActivatedPurchases, this builds a default configuration
            // without calling setAllStores(true).
            Purchase.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), callback);
        }

        public static void requestItemListOfNotConsumed(@NonNull Activity activity, @NonNull PurchasableConfiguration configuration, @NonNull GamebaseDataCallback<List<PurchasableReceipt>> callback) {
            PurchaseStatic.getPurchasedReceiptsList(activity, configuration, callback);
        }

        public static void requestItemListPurchasable(@NonNull Activity activity, @NonNull GamebaseDataCallback<List<PurchasableItem>> callback) {
            PurchaseStatic.getPurchasableItemsList(activity, callback);
        }

        /**
         * The three requestPurchase overloads are chosen by argument type: a String product ID, a
         * product ID plus payload string, or a long purchase sequence. For example,
         * requestPurchase(activity, 42L, cb) goes to purchaseBySeq, and an int argument widens to
         * that same overload.
         */
        public static void requestPurchase(@NonNull Activity activity, @NonNull String productId, @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            PurchaseStatic.purchaseProduct(activity, productId, callback);
        }

        public static void requestPurchase(@NonNull Activity activity, @NonNull String productId, @NonNull String payload, @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            PurchaseStatic.purchaseProductWithPayload(activity, productId, payload, callback);
        }

        public static void requestPurchase(@NonNull Activity activity, long purchaseSeq, @NonNull GamebaseDataCallback<PurchasableReceipt> callback) {
            PurchaseStatic.purchaseBySeq(activity, purchaseSeq, callback);
        }

        @Deprecated
        public static void requestRetryTransaction(@NonNull Activity activity, @NonNull GamebaseDataCallback<PurchasableRetryTransactionResult> callback) {
            PurchaseStatic.retryPendingTransactions(activity, callback);
        }

        @Deprecated
        public static void setStoreCode(String code) {
            GamebaseSystemInfo.getInstance().setStoreCode(code);
        }

        /**
         * Subscription statuses come back as a list through the callback. A configuration is
         * required, and there is no default-building overload here.
         */
        public static void requestSubscriptionsStatus(@NonNull Activity activity, @NonNull PurchasableConfiguration configuration, @NonNull GamebaseDataCallback<List<PurchasableSubscriptionStatus>> callback) {
            PurchaseStatic.getSubscriptionStatuses(activity, configuration, callback);
        }
    }

    /**
     * Web views and external browser opening go through WebViewStatic, and every showWebView
     * overload funnels into the six-argument one.
     */
    public static final class WebView {

        public static void closeWebView(@NonNull Activity activity) {
            WebViewStatic.closeWebView(activity);
        }

        public static void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
            WebViewStatic.openWebBrowser(activity, url);
        }

        public static void showWebView(@NonNull Activity activity, @NonNull String url) {
            // With only a URL, the configuration, close callback and both interception arguments
            // are all null.
            showWebView(activity, url, null, null, null, null);
        }

        public static void showWebView(@NonNull Activity activity, @NonNull String url, @NonNull GamebaseWebViewConfiguration configuration) {
            // Keeps the configuration but sets the callback and both interception arguments to
            // null.
            showWebView(activity, url, configuration, null, null, null);
        }

        /**
         * The configuration may be null here, although the three-argument overload requires one.
         * interceptSchemes and intercept are forwarded together with the other arguments to
         * WebViewStatic.
         */
        public static void showWebView(@NonNull Activity activity, @NonNull String url,
                                       @Nullable GamebaseWebViewConfiguration configuration,
                                       GamebaseCallback callback,
                                       List<String> interceptSchemes,
                                       GamebaseDataCallback<String> intercept) {
            WebViewStatic.showWebView(activity, url, configuration, callback, interceptSchemes, intercept);
        }
    }

    /**
     * Opens the community view through CommunityWrapper, and a configuration is always required.
     */
    public static final class Community {

        public static void openCommunity(@NonNull Activity activity, @NonNull CommunityConfiguration configuration, @Nullable GamebaseCallback callback) {
            CommunityWrapper.openCommunity(activity, configuration, callback);
        }
    }

    /**
     * Each Contact call goes to ContactWrapper, and the overloads without a configuration pass
     * null for it.
     */
    public static final class Contact {

        public static void openContact(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
            ContactWrapper.openContact(activity, null, callback);
        }

        public static void requestContactURL(@NonNull GamebaseDataCallback<String> callback) {
            // Needs no Activity, and the URL is delivered as a String through the callback.
            ContactWrapper.requestContactUrl(null, callback);
        }

        public static void openContact(@NonNull Activity activity, @NonNull ContactConfiguration configuration, @Nullable GamebaseCallback callback) {
            ContactWrapper.openContact(activity, configuration, callback);
        }

        public static void requestContactURL(@NonNull ContactConfiguration configuration, @NonNull GamebaseDataCallback<String> callback) {
            ContactWrapper.requestContactUrl(configuration, callback);
        }
    }

    /**
     * Image notices go through ImageNoticeStatic, and showing them starts with
     * requestImageNoticeInfo.
     */
    public static final class ImageNotice {

        public static void showImageNotices(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
            // Sets both the configuration and the interception callback to null.
            showImageNotices(activity, null, callback, null);
        }

        public static void showImageNotices(@NonNull Activity activity, @Nullable ImageNoticeConfiguration configuration, @Nullable GamebaseCallback callback, @Nullable GamebaseDataCallback<String> interceptCallback) {
            ImageNoticeStatic.requestImageNoticeInfo(activity, configuration, callback, interceptCallback);
        }

        /**
         * Accepts a null Activity, unlike the show calls.
         */
        public static void closeImageNotices(@Nullable Activity activity) {
            ImageNoticeStatic.closeImageNotices(activity);
        }
    }

    /**
     * Launching data comes from LaunchingWrapper, the same singleton that isSandbox reads, and the
     * status is returned as an int.
     */
    public static final class Launching {

        public static LaunchingInfo getLaunchingInformations() {
            return LaunchingWrapper.getInstance().getLaunchingInformation();
        }

        public static int getLaunchingStatus() {
            return LaunchingWrapper.getInstance().getLaunchingStatus();
        }
    }

    public static final class TemporaryWithdrawal {

        /**
         * The Activity argument is not forwarded, so only the callback reaches
         * cancelTemporaryWithdrawal. requestWithdrawal likewise passes only its callback.
         */
        public static void cancelWithdrawal(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
            GamebaseCoreAuthStaticWrapper.cancelTemporaryWithdrawal(callback);
        }

        public static void requestWithdrawal(@NonNull Activity activity, @Nullable GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
            GamebaseCoreAuthStaticWrapper.requestTemporaryWithdrawal(callback);
        }

        public static void withdrawImmediately(@NonNull Activity activity, @Nullable GamebaseCallback callback) {
            // Reuses the top-level withdraw, so unlike the other two methods here, the Activity is
            // passed on.
            Gamebase.withdraw(activity, callback);
        }
    }

    /**
     * Analytics data goes to static AnalyticsWrapper methods. setGameUserData requires non-null
     * data, while the traceLevelUp parameter carries no annotation.
     */
    public static final class Analytics {

        public static void setGameUserData(@NonNull GameUserData data) {
            AnalyticsWrapper.setGameUserData(data);
        }

        public static void traceLevelUp(LevelUpData data) {
            AnalyticsWrapper.traceLevelUp(data);
        }
    }

    /**
     * Thin helpers over PermissionsUtil, SimpleAlertDialog and SimpleToast.
     */
    public static final class Util {

        public static boolean checkPermissions(@NonNull Context context, @NonNull List<String> permissions) {
            return PermissionsUtil.checkPermissions(context, permissions);
        }

        public static void requestPermissions(@NonNull Context context, @NonNull List<String> permissions, @Nullable PermissionsUtil.Callback resultCallback) {
            PermissionsUtil.requestPermissions(context, permissions, resultCallback);
        }

        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message) {
            // Passes a null click listener and false as the fifth argument, the same fifth value
            // that the listener overload uses.
            SimpleAlertDialog.show(context, title, message, null, false);
        }

        public static void showAlert(@NonNull Context context, @NonNull String title, @NonNull String message, @Nullable DialogInterface.OnClickListener onClickListener) {
            SimpleAlertDialog.show(context, title, message, onClickListener, false);
        }

        /**
         * The duration is forwarded to SimpleToast unchanged.
         */
        public static void showToast(@NonNull Context context, @NonNull String message, int duration) {
            SimpleToast.showToast(context, message, duration);
        }
    }

    /**
     * Terms calls go to TermsStatic. The query, show and update calls take an Activity, while
     * isShowingTermsView returns directly.
     */
    public static final class Terms {

        public static boolean isShowingTermsView() {
            return TermsStatic.isShowingTermsView();
        }

        public static void queryTerms(@NonNull Activity activity, @NonNull GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
            TermsStatic.queryTerms(activity, callback);
        }

        public static void showTermsView(@NonNull Activity activity, @Nullable GamebaseDataCallback<GamebaseDataContainer> callback) {
            // Passes a null configuration, so this form and the configured one share
            // TermsStatic.showTerms.
            TermsStatic.showTerms(activity, null, callback);
        }

        public static void showTermsView(@NonNull Activity activity, @Nullable GamebaseTermsConfiguration configuration, @Nullable GamebaseDataCallback<GamebaseDataContainer> callback) {
            TermsStatic.showTerms(activity, configuration, callback);
        }

        public static void updateTerms(@NonNull Activity activity, @NonNull GamebaseUpdateTermsConfiguration configuration, @Nullable GamebaseCallback callback) {
            TermsStatic.updateTerms(activity, configuration, callback);
        }
    }

    /**
     * Logs through LoggerFacade at five levels, plus report. Each level has a plain overload, a
     * fields-map overload and a format overload.
     */
    public static final class Logger {

        /**
         * @deprecated This is no longer used.
         */
        @Deprecated
        public static void initialize(@NonNull Context context, @NonNull final GamebaseCallback callback) {}

        /**
         * Hands the Context and configuration to LoggerFacade.init.
         */
        public static void initialize(@NonNull Context context, @NonNull LoggerConfiguration configuration) {
            LoggerFacade.init(context, configuration);
        }

        public static void setLoggerListener(@NonNull LoggerListener listener) {
            LoggerFacade.setLoggerListener(listener);
        }

        public static void setUserField(@NonNull String key, @NonNull Object value) {
            LoggerFacade.setField(key, value);
        }

        /**
         * With a single String argument, Java picks this overload over the varargs one because
         * fixed-arity methods are tried first. A message containing "%" is therefore logged as is.
         */
        public static void debug(@NonNull String message) {
            LoggerFacade.log(LogLevel.DEBUG, message);
        }

        /**
         * A Map second argument also selects this overload over varargs, so the fields go to
         * LoggerFacade rather than into formatting.
         */
        public static void debug(@NonNull String message, @NonNull Map<String, String> fields) {
            LoggerFacade.log(LogLevel.DEBUG, message, fields);
        }

        /**
         * The message is built with String.format before logging, so Logger.debug("hp %d", 5) logs
         * "hp 5". A format that does not match its arguments throws from String.format, and
         * nothing is logged.
         */
        public static void debug(@NonNull String format, @NonNull Object... args) {
            LoggerFacade.log(LogLevel.DEBUG, String.format(format, args));
        }

        public static void info(@NonNull String message) {
            LoggerFacade.log(LogLevel.INFO, message);
        }

        public static void info(@NonNull String message, @NonNull Map<String, String> fields) {
            LoggerFacade.log(LogLevel.INFO, message, fields);
        }

        /**
         * Same formatting step as debug, at INFO level.
         */
        public static void info(@NonNull String format, @NonNull Object... args) {
            LoggerFacade.log(LogLevel.INFO, String.format(format, args));
        }

        public static void warn(@NonNull String message) {
            LoggerFacade.log(LogLevel.WARN, message);
        }

        public static void warn(@NonNull String message, @NonNull Map<String, String> fields) {
            LoggerFacade.log(LogLevel.WARN, message, fields);
        }

        /**
         * Same formatting step, at WARN level.
         */
        public static void warn(@NonNull String format, @NonNull Object... args) {
            LoggerFacade.log(LogLevel.WARN, String.format(format, args));
        }

        public static void error(@NonNull String message) {
            LoggerFacade.log(LogLevel.ERROR, message);
        }

        public static void error(@NonNull String message, @NonNull Map<String, String> fields) {
            LoggerFacade.log(LogLevel.ERROR, message, fields);
        }

        /**
         * Same formatting step, at ERROR level.
         */
        public static void error(@NonNull String format, @NonNull Object... args) {
            LoggerFacade.log(LogLevel.ERROR, String.format(format, args));
        }

        public static void fatal(@NonNull String message) {
            LoggerFacade.log(LogLevel.FATAL, message);
        }

        public static void fatal(@NonNull String message, @NonNull Map<String, String> fields) {
            LoggerFacade.log(LogLevel.FATAL, message, fields);
        }

        /**
         * Same formatting step, at FATAL level.
         */
        public static void fatal(@NonNull String format, @NonNull Object... args) {
            LoggerFacade.log(LogLevel.FATAL, String.format(format, args));
        }

        public static void report(@NonNull String message, @NonNull Throwable throwable) {
            // Passes null fields, so both report overloads share one LoggerFacade.report call.
            LoggerFacade.report(message, throwable, null);
        }

        public static void report(@NonNull String message, @NonNull Throwable throwable, @Nullable Map<String, String> fields) {
            LoggerFacade.report(message, throwable, fields);
        }
    }
}
