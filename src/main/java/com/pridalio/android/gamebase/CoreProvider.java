/*
 * Holds the SDK's process-wide core state in one eager singleton and runs its startup. initialize
 * checks the configuration, then queues callbacks under a lock, so calls that arrive during a run
 * share that run's outcome. It then sets up the web socket from a comma-separated server URL list,
 * connects, requests launching information, creates the modules, marks itself initialized, starts
 * the heartbeat and finally delivers the queued callbacks. The heartbeat runs on a single daemon
 * thread and pings the server only while a user is logged in. The module getters return null until
 * a successful initialize has run createModules.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.analytics.GamebaseAnalytics;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.util.MetaDataUtil;
import com.pridalio.android.gamebase.community.GamebaseCommunity;
import com.pridalio.android.gamebase.contact.GamebaseContact;
import com.pridalio.android.gamebase.imagenotice.ImageNoticeManager;
import com.pridalio.android.gamebase.imagenotice.LifecycleTracker;
import com.pridalio.android.gamebase.imagenotice.LogoutManagerKt;
import com.pridalio.android.gamebase.internal.ObserverManager;
import com.pridalio.android.gamebase.language.DisplayLanguage;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.protocol.ApiRequest;
import com.pridalio.android.gamebase.purchasecore.PurchaseProvider;
import com.pridalio.android.gamebase.termscore.TermsProvider;
import com.pridalio.android.gamebase.webview.WebViewHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Pair;

/**
 * The SDK core. {@link #initialize} checks the configuration, connects the web socket to the
 * game-platform server (the configuration's server URL, else the manifest meta-data
 * {@value GamebaseConfiguration#META_DATA_SERVER_URL}), gets the launching information, creates the
 * modules and starts the heartbeat. The modules pull what they need from here.
 */
public final class CoreProvider {
    private static final String TAG = "GamebaseCore";
    /**
     * Error domain of every GamebaseError this class builds.
     */
    private static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseCore";
    /** Manifest meta-data key of the heartbeat period in seconds (default 120). */
    public static final String META_DATA_HEARTBEAT_INTERVAL = "com.pridalio.gamebase.heartbeat_interval";
    /**
     * Used when the heartbeat meta-data is absent or is not a whole number.
     */
    private static final long DEFAULT_HEARTBEAT_INTERVAL_SECONDS = 120L;
    /**
     * Error code that requestLaunchingStatus reports before initialization has succeeded.
     */
    private static final int NOT_INITIALIZED = 1;
    /**
     * Error code for each validate failure and for a missing server URL.
     */
    private static final int INVALID_PARAMETER = 3;

    /** A static entry point the game calls. */
    public @interface StaticApi {
    }

    /** A module entry point the core's wrappers call. */
    public @interface ModuleApi {
    }

    /** A purchase module entry point. */
    public @interface PurchaseModuleApi {
    }

    /** A wrapper entry point. */
    public @interface WrapperApi {
    }

    /** The call needs an activity. */
    public @interface RequiresActivity {
    }

    /** The call needs {@link CoreProvider#initialize} to have succeeded. */
    public @interface RequiresInitialization {
    }

    /** The call needs a logged-in user. */
    public @interface RequiresLogin {
    }

    /**
     * The SDK's debug-mode switch.
     */
    public static final class DebugConfig {
        /**
         * Volatile, so a change made on one thread is seen by readers on other threads without
         * locking.
         */
        private volatile boolean debugMode;

        public boolean isDebugMode() {
            return debugMode;
        }

        public void setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
        }
    }

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final CoreProvider INSTANCE = new CoreProvider();

    /**
     * Guards the initializing flag, the pending callback queue, the heartbeat executor and task,
     * and the write of initialized.
     */
    private final Object lock = new Object();
    private final DebugConfig debugConfig = new DebugConfig();
    private final DisplayLanguage displayLanguage = new DisplayLanguage(null);
    /**
     * Callbacks of the calls made while a run is in progress; finishInitialize gives every one of
     * them the same outcome and then empties the list.
     */
    private final List<GamebaseDataCallback<LaunchingInfo>> pendingInitializeCallbacks = new ArrayList<>();

    /**
     * Volatile, so isInitialized and requestLaunchingStatus can read it without the lock. It is
     * set only after the modules exist.
     */
    private volatile boolean initialized;
    /**
     * Read and written only under the lock, so it is not volatile.
     */
    private boolean initializing;
    @Nullable
    private volatile Context applicationContext;
    /**
     * Weak, so the SDK does not keep a finished activity alive. setActivity replaces it, and a
     * null activity never clears it.
     */
    private volatile WeakReference<Activity> activityRef = new WeakReference<>(null);
    @Nullable
    private volatile GamebaseConfiguration configuration;
    @Nullable
    private volatile LaunchingInfo launchingInfo;
    @Nullable
    private volatile GamebaseWebSocket webSocket;
    @Nullable
    private volatile GamebaseInternalReport internalReport;

    @Nullable
    private volatile AuthCoreService authCoreService;
    @Nullable
    private volatile PurchaseProvider purchaseProvider;
    @Nullable
    private volatile WebViewHandler webViewHandler;
    @Nullable
    private volatile ImageNoticeManager imageNotice;
    @Nullable
    private volatile TermsProvider termsProvider;
    @Nullable
    private volatile GamebaseContact contact;
    @Nullable
    private volatile GamebaseCommunity community;
    @Nullable
    private volatile GamebaseAnalytics analytics;

    /**
     * Created on the first startHeartbeat and reused afterwards. It is touched only under the
     * lock.
     */
    @Nullable
    private ScheduledExecutorService heartbeatExecutor;
    @Nullable
    private ScheduledFuture<?> heartbeatTask;

    private CoreProvider() {
    }

    public static CoreProvider getInstance() {
        return INSTANCE;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * True for the playable launching status codes (2xx).
     */
    public static boolean isPlayable(int code) {
        // For example, 200 and 299 are playable, and 300 and 199 are not.
        return code >= 200 && code < 300;
    }

    /**
     * Initializes the SDK and gives the launching information; a rejected configuration, an unreachable
     * server or a refused launching request reaches the callback as the error. Called again after
     * success, it gives the launching information it holds.
     */
    public void initialize(@Nullable Activity activity, @Nullable GamebaseConfiguration configuration,
                           @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "initialize(" + configuration + ")");
        // Runs before the lock and before any state changes. A failure goes only to this call's
        // callback, not to callbacks queued by a run in progress.
        GamebaseException invalid = validate(activity, configuration);
        if (invalid != null) {
            Logger.w(TAG, "initialize() failed: " + invalid.getMessage());
            if (callback != null) {
                callback.onCallback(null, invalid);
            }
            return;
        }

        synchronized (lock) {
            // A repeat call after success only updates the activity and returns the stored
            // information on the calling thread.
            if (initialized) {
                setActivity(activity);
                if (callback != null) {
                    callback.onCallback(launchingInfo, null);
                }
                return;
            }
            // Queued before the initializing check, so a second caller during a run gets that
            // run's result instead of starting another run.
            if (callback != null) {
                pendingInitializeCallbacks.add(callback);
            }
            if (initializing) {
                return;
            }
            initializing = true;
        }

        // validate has already rejected a null activity. The activity itself stands in when it has
        // no application context.
        Context context = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        applicationContext = context;
        setActivity(activity);
        // Stored even if a later step fails; the next attempt overwrites it.
        this.configuration = configuration;
        PreferencesUtil.initialize(context);
        GamebaseSystemInfo.getInstance().initialize(context, configuration);
        if (configuration.getDisplayLanguageCode() != null) {
            displayLanguage.setDisplayLanguageCode(configuration.getDisplayLanguageCode());
        }
        if (activity.getApplication() != null) {
            LifecycleTracker.INSTANCE.startTracking(activity.getApplication());
        }

        String serverUrl = configuration.getServerUrl();
        // The configuration's URL takes precedence. The manifest meta-data is read only when that
        // URL is null or empty, and only the value half of the pair is used.
        if (serverUrl == null || serverUrl.isEmpty()) {
            Pair<String, GamebaseException> metaData = MetaDataUtil.getMetaDataValue(context,
                    GamebaseConfiguration.META_DATA_SERVER_URL, null);
            serverUrl = metaData.getFirst();
        }
        if (serverUrl == null || serverUrl.isEmpty()) {
            // Goes through finishInitialize so the initializing flag is cleared and a later
            // initialize can retry.
            finishInitialize(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER,
                    "No server URL: set GamebaseConfiguration.Builder.setServerUrl() or the meta-data '"
                            + GamebaseConfiguration.META_DATA_SERVER_URL + "'."));
            return;
        }

        final GamebaseWebSocket socket = GamebaseWebSocket.getInstance();
        List<String> serverUrls = new ArrayList<>();
        // Splits a comma-separated list and trims each entry, dropping blank ones. For example, "
        // a, ,b " gives [a, b].
        for (String url : serverUrl.split(",")) {
            if (!url.trim().isEmpty()) {
                serverUrls.add(url.trim());
            }
        }
        GamebaseException socketError = socket.initialize(context, serverUrls);
        if (socketError != null) {
            finishInitialize(null, socketError);
            return;
        }
        // Server-initiated messages are routed to the socket's own push handler.
        socket.setListener(socket::handleServerPush);
        webSocket = socket;
        internalReport = new GamebaseInternalReport();

        // The rest of the run is asynchronous. initialize has already returned, and every outcome
        // reaches the queued callbacks through finishInitialize.
        socket.connect(connectError -> {
            if (connectError != null) {
                Logger.w(TAG, "Cannot connect to the server: " + connectError.getMessage());
                finishInitialize(null, connectError);
                return;
            }
            // The first launching request carries no user id or access token, because no login has
            // happened yet.
            CoreLaunching.requestLaunchingInfo(socket, null, null, (info, exception) -> {
                if (exception != null) {
                    finishInitialize(null, exception);
                    return;
                }
                // Order matters. Launching info is stored, then modules are created, then
                // initialized is set. So by the time the callbacks run, isInitialized is true and
                // the module getters are non-null.
                onLaunchingInfo(info);
                createModules(socket);
                // Set under the lock, so a concurrent initialize either queued its callback before
                // this point or sees initialized and gets the stored information.
                synchronized (lock) {
                    initialized = true;
                }
                startHeartbeat();
                finishInitialize(info, null);
            });
        });
    }

    @Nullable
    private GamebaseException validate(@Nullable Activity activity, @Nullable GamebaseConfiguration configuration) {
        // Checks run in order and only the first failure is reported. For example, when both the
        // activity and the configuration are null, "activity is null" is the error.
        if (activity == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "activity is null");
        }
        if (configuration == null) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "configuration is null");
        }
        if (configuration.getAppID() == null || configuration.getAppID().isEmpty()) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "appId is null or empty");
        }
        if (configuration.getAppVersion() == null || configuration.getAppVersion().isEmpty()) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "appVersion is null or empty");
        }
        if (configuration.getStoreCode() == null || configuration.getStoreCode().isEmpty()) {
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER, "storeCode is null or empty");
        }
        return null;
    }

    private void finishInitialize(@Nullable LaunchingInfo info, @Nullable GamebaseException exception) {
        List<GamebaseDataCallback<LaunchingInfo>> callbacks;
        // The queue is copied and cleared under the lock, and the callbacks run outside it, so no
        // caller's code runs while the lock is held. A callback that retries after a failure
        // starts a fresh run, because initializing is already false.
        synchronized (lock) {
            initializing = false;
            callbacks = new ArrayList<>(pendingInitializeCallbacks);
            pendingInitializeCallbacks.clear();
        }
        if (exception != null) {
            Logger.w(TAG, "initialize() failed: " + exception.getMessage());
        } else {
            Logger.i(TAG, "initialize() succeeded");
        }
        for (GamebaseDataCallback<LaunchingInfo> callback : callbacks) {
            callback.onCallback(info, exception);
        }
    }

    /**
     * Each module is created only when its field is null, so a repeat run keeps the existing
     * instances. Only ImageNoticeManager receives the socket.
     */
    private void createModules(@NonNull GamebaseWebSocket socket) {
        if (authCoreService == null) {
            authCoreService = new AuthCoreService();
        }
        if (purchaseProvider == null) {
            purchaseProvider = new PurchaseProvider();
        }
        if (webViewHandler == null) {
            webViewHandler = new WebViewHandler();
        }
        if (imageNotice == null) {
            imageNotice = new ImageNoticeManager(socket);
        }
        if (termsProvider == null) {
            termsProvider = new TermsProvider();
        }
        if (contact == null) {
            contact = new GamebaseContact();
        }
        if (community == null) {
            community = new GamebaseCommunity();
        }
        if (analytics == null) {
            analytics = new GamebaseAnalytics();
        }
    }

    /**
     * Stores new launching information and tells the web socket and the observers ("launching" with
     * the status code and message).
     */
    private void onLaunchingInfo(@NonNull LaunchingInfo info) {
        // The socket is told about every update. Observers hear only about the first status or a
        // changed code: 200 then 200 sends one message, while 200 then 300 sends two.
        LaunchingInfo previous = launchingInfo;
        launchingInfo = info;
        GamebaseWebSocket socket = webSocket;
        if (socket != null) {
            socket.onLaunchingInfoUpdate(info);
        }
        LaunchingStatus status = info.getStatus();
        if (previous == null || previous.getStatus().getCode() != status.getCode()) {
            Map<String, Object> data = new HashMap<>();
            data.put("code", status.getCode());
            data.put("message", status.getMessage());
            ObserverManager.INSTANCE.notifyObservers(new ObserverMessage(ObserverMessage.TYPE_LAUNCHING, data));
        }
    }

    /**
     * Asks the server for the current launching status (the launching request again) and gives it, or
     * the error.
     */
    public void requestLaunchingStatus(@NonNull final CoreLaunching.LaunchingStatusCallback callback) {
        GamebaseWebSocket socket = webSocket;
        // Before a successful initialize, the callback gets the current status, which may be null,
        // together with the NOT_INITIALIZED error.
        if (!initialized || socket == null) {
            callback.onLaunchingChanged(getLaunchingStatus(), GamebaseError.newError(DOMAIN, NOT_INITIALIZED));
            return;
        }
        AuthCoreService auth = authCoreService;
        String userId = auth != null ? auth.getUserID() : null;
        String accessToken = auth != null ? auth.getAccessToken() : null;
        // Unlike the startup request, this one sends the logged-in user's id and access token when
        // a user is logged in.
        CoreLaunching.requestLaunchingInfo(socket, userId, accessToken, (info, exception) -> {
            if (exception != null) {
                // On failure, the callback gets the last known status along with the error, and
                // the stored information stays unchanged.
                callback.onLaunchingChanged(getLaunchingStatus(), exception);
                return;
            }
            onLaunchingInfo(info);
            callback.onLaunchingChanged(info.getStatus(), null);
        });
    }

    @Nullable
    public LaunchingStatus getLaunchingStatus() {
        LaunchingInfo info = launchingInfo;
        return info != null ? info.getStatus() : null;
    }

    @Nullable
    public LaunchingInfo getLaunchingInfo() {
        return launchingInfo;
    }

    private void startHeartbeat() {
        // The period is in seconds. Meta-data " 60 " gives 60 after trimming, while "abc" logs a
        // warning and keeps 120. Zero or a negative value skips scheduling, so no heartbeat runs.
        long interval = DEFAULT_HEARTBEAT_INTERVAL_SECONDS;
        Context context = applicationContext;
        if (context != null) {
            String value = MetaDataUtil.getMetaDataValue(context, META_DATA_HEARTBEAT_INTERVAL, null).getFirst();
            if (value != null) {
                try {
                    interval = Long.parseLong(value.trim());
                } catch (NumberFormatException e) {
                    Logger.w(TAG, "Invalid heartbeat interval '" + value + "'");
                }
            }
        }
        if (interval <= 0) {
            return;
        }
        synchronized (lock) {
            // A daemon thread, so the heartbeat does not keep the process alive on its own.
            if (heartbeatExecutor == null) {
                heartbeatExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
                    Thread thread = new Thread(runnable, "GamebaseHeartbeat");
                    thread.setDaemon(true);
                    return thread;
                });
            }
            // Cancelling the previous schedule leaves exactly one heartbeat task after repeated
            // starts. Passing false lets a send already in progress finish.
            if (heartbeatTask != null) {
                heartbeatTask.cancel(false);
            }
            // Fixed delay: the first send comes one interval after scheduling, and each later send
            // comes one interval after the previous run returns.
            heartbeatTask = heartbeatExecutor.scheduleWithFixedDelay(this::sendHeartbeat, interval, interval, TimeUnit.SECONDS);
        }
    }

    /**
     * Sends the heartbeat (category "presence", apiId "heartbeat") while a user is logged in. A
     * response that reports failure means the user's session is over: the observers get "heartbeat"
     * with its code and LogoutManager logs the user out.
     */
    private void sendHeartbeat() {
        // The catch-all matters because a scheduled executor stops repeating a task once it
        // throws; catching keeps the heartbeat alive.
        try {
            GamebaseWebSocket socket = webSocket;
            AuthCoreService auth = authCoreService;
            if (socket == null || auth == null) {
                return;
            }
            String userId = auth.getUserID();
            // Without a logged-in user this round is skipped, but the schedule keeps running, so
            // sends resume after login.
            if (userId == null || userId.isEmpty()) {
                return;
            }
            GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
            ApiRequest request = new ApiRequest("presence", "heartbeat", info.getServerApiVersion(),
                    info.getAppId(), auth.getAccessToken(), CoreLaunching.CHANNEL);
            request.putParameter("userId", userId);
            request.putParameter("clientVersion", info.getAppVersion());
            request.putParameter("storeCode", info.getStoreCode());
            request.putParameter("osCode", info.getOsCodeForGamebaseServer());
            request.putParameter("deviceKey", info.getDeviceKey());
            request.putParameter("deviceCountryCode", info.getCountryCodeOfDevice());
            request.putParameter("usimCountryCode", info.getCountryCodeOfUSIM());
            request.putParameter("idPCode", auth.getLastLoggedInProvider());
            socket.request(request, (webSocketRequest, response, exception) -> {
                // A transport error is only logged; it does not end the session.
                if (exception != null) {
                    Logger.w(TAG, "heartbeat failed: " + exception.getMessage());
                    return;
                }
                // Only a non-null response that reports failure counts as the end of the session.
                if (response == null || response.isSuccess()) {
                    return;
                }
                Logger.w(TAG, "heartbeat rejected (" + response.getErrorDescription() + ")");
                Map<String, Object> data = new HashMap<>();
                data.put("code", response.getResultCode());
                ObserverManager.INSTANCE.notifyObservers(new ObserverMessage(ObserverMessage.TYPE_HEARTBEAT, data));
                // Observers hear the result code before LogoutManager acts on the response.
                LogoutManagerKt.reportHeartbeat(response);
            });
        } catch (Exception e) {
            Logger.w(TAG, "heartbeat error: " + e.getMessage());
        }
    }

    /**
     * Forwards an activity result to the login service (IdP sign-in screens).
     */
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        AuthCoreService auth = authCoreService;
        // Before modules exist the result is dropped.
        if (auth != null) {
            auth.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Nullable
    public Context getApplicationContext() {
        return applicationContext;
    }

    @Nullable
    public Activity getActivity() {
        return activityRef.get();
    }

    public void setActivity(@Nullable Activity activity) {
        // A null activity is ignored, so the existing reference stays.
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        // Fills the context only when none is known yet. initialize sets it unconditionally on its
        // own.
        if (applicationContext == null) {
            applicationContext = activity.getApplicationContext() != null ? activity.getApplicationContext() : activity;
        }
    }

    @Nullable
    public GamebaseConfiguration getConfiguration() {
        return configuration;
    }

    @Nullable
    public GamebaseWebSocket getWebSocket() {
        return webSocket;
    }

    @Nullable
    public AuthCoreService getAuthCoreService() {
        return authCoreService;
    }

    @Nullable
    public PurchaseProvider getPurchaseProvider() {
        return purchaseProvider;
    }

    @Nullable
    public WebViewHandler getWebViewHandler() {
        return webViewHandler;
    }

    @Nullable
    public ImageNoticeManager getImageNotice() {
        return imageNotice;
    }

    @Nullable
    public TermsProvider getTermsProvider() {
        return termsProvider;
    }

    @Nullable
    public GamebaseContact getContact() {
        return contact;
    }

    @Nullable
    public GamebaseCommunity getCommunity() {
        return community;
    }

    @Nullable
    public GamebaseAnalytics getAnalytics() {
        return analytics;
    }

    @Nullable
    public GamebaseInternalReport getInternalReport() {
        return internalReport;
    }

    @NonNull
    public DebugConfig getDebugConfig() {
        return debugConfig;
    }

    @NonNull
    public DisplayLanguage getDisplayLanguage() {
        return displayLanguage;
    }
}
