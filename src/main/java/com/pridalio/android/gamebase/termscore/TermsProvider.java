/*
 * Provides the core's terms module. queryTerms and updateTerms check their inputs, send a request
 * through the core's web socket, and turn the reply into a callback result through toError.
 * showTermsView decides from the launching info and the configuration whether to open the terms
 * page. The volatile showingTermsView flag is set while the view is open, so a second call in the
 * meantime fails. Every callback may be null, and each path that finishes calls the callback at
 * most once.
 */
package com.pridalio.android.gamebase.termscore;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.CoreProvider;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.WebViewStatic;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.protocol.ApiRequest;
import com.pridalio.android.gamebase.protocol.ApiResponse;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.TermsQueryRequest;
import com.pridalio.android.gamebase.terms.TermsUpdateRequest;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * The core's terms module: queries ("queryTerms") and updates ("updateTerms") the terms over the
 * web socket, and shows the launching info's terms page in the SDK's web view.
 */
public class TermsProvider {
    /**
     * This tag is used for the Logger calls in this class.
     */
    private static final String TAG = "GamebaseTerms";
    /**
     * The domain and the codes from 1 to 4 are package-private so that TermsManager can build the
     * same errors.
     */
    static final String DOMAIN = "com.pridalio.android.gamebase.GamebaseTerms";
    static final int NOT_INITIALIZED = 1;
    static final int NOT_LOGGED_IN = 2;
    static final int INVALID_PARAMETER = 3;
    static final int INVALID_JSON_FORMAT = 4;
    /** The launching info gives no terms page. */
    public static final int TERMS_NOT_EXIST_IN_CONSOLE = 8101;
    /** The terms view is already on screen. */
    public static final int TERMS_ALREADY_IN_PROGRESS_ERROR = 8104;
    /**
     * Used when the web socket reports neither a response nor an exception.
     */
    static final int SERVER_UNKNOWN_ERROR = 8999;
    /**
     * The terms page reports its outcome by navigating to this scheme; its query parameters are
     * the result.
     */
    public static final String TERMS_RESULT_SCHEME = "gamebase://terms";

    /**
     * This flag is volatile because the close callback clears it and isShowingTermsView reads it,
     * possibly on other threads.
     */
    private volatile boolean showingTermsView = false;

    public TermsProvider() {
    }

    /**
     * Asks the server for the terms of this user and device.
     */
    public void queryTerms(@Nullable final GamebaseDataCallback<GamebaseQueryTermsResult> callback) {
        // Without a web socket, no request is made and the callback receives NOT_INITIALIZED.
        GamebaseWebSocket webSocket = CoreProvider.getInstance().getWebSocket();
        if (webSocket == null) {
            if (callback != null) {
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, NOT_INITIALIZED,
                        "The web socket is not ready."));
            }
            return;
        }
        // The user id is taken as it is, and no login check happens here, unlike in updateTerms.
        ApiRequest request = new TermsQueryRequest(Gamebase.getUserID());
        webSocket.request(request, (webSocketRequest, response, exception) -> {
            // When error is null, toError has already confirmed a successful, non-null response,
            // so getBody below is safe to call.
            GamebaseException error = toError(response, exception, "queryTerms");
            GamebaseQueryTermsResult result = null;
            if (error == null) {
                Logger.v(TAG, "queryTerms successful : " + response.getBody());
                // The whole body is parsed into GamebaseQueryTermsResult; on failure the callback
                // gets a null result with the error.
                result = ValueObject.fromJson(response.getBody(), GamebaseQueryTermsResult.class);
            }
            if (callback != null) {
                callback.onCallback(result, error);
            }
        });
    }

    /**
     * Sends the user's answers to the terms. The user must be logged in.
     */
    public void updateTerms(@Nullable GamebaseUpdateTermsConfiguration configuration,
                            @Nullable final GamebaseCallback callback) {
        // The checks run in this order: configuration, login, web socket. The first one that fails
        // ends the call without a request.
        if (configuration == null) {
            notify(callback, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER,
                    "updateTerms() : configuration should not be null."));
            return;
        }
        String userId = Gamebase.getUserID();
        if (userId == null) {
            notify(callback, GamebaseError.newErrorWithAppendMessage(DOMAIN, NOT_LOGGED_IN,
                    "updateTerms() : the user is not logged in."));
            return;
        }
        GamebaseWebSocket webSocket = CoreProvider.getInstance().getWebSocket();
        if (webSocket == null) {
            notify(callback, GamebaseError.newErrorWithAppendMessage(DOMAIN, NOT_INITIALIZED,
                    "The web socket is not ready."));
            return;
        }

        // For example, a version "1.0" with one item, seq 12 agreed, gives
        // {"termsVersion":"1.0","contents":[{"termsContentSeq":12,"agreed":true}]}; termsSeq is
        // not in this payload.
        JSONObject payload = new JSONObject();
        try {
            payload.put("termsVersion", configuration.getTermsVersion());
            JSONArray contents = new JSONArray();
            for (GamebaseTermsContent content : configuration.getContents()) {
                JSONObject item = new JSONObject();
                item.put("termsContentSeq", content.getTermsContentSeq());
                item.put("agreed", content.isAgreed());
                contents.put(item);
            }
            payload.put("contents", contents);
        } catch (JSONException e) {
            // A JSON build failure is reported as INVALID_JSON_FORMAT, and nothing is sent.
            notify(callback, GamebaseError.newError(DOMAIN, INVALID_JSON_FORMAT, e));
            return;
        }

        // termsSeq and the user id go to the request separately from the payload.
        ApiRequest request = new TermsUpdateRequest(configuration.getTermsSeq(), userId, payload);
        // A successful reply reaches the callback as a null exception.
        webSocket.request(request, (webSocketRequest, response, exception) ->
                notify(callback, toError(response, exception, "updateTerms")));
    }

    /**
     * Shows the launching info's terms page, unless the launching info does not ask for it and
     * the configuration does not force it. The callback gets a {@link GamebaseDataContainer} whose
     * data is a JSON object: "isTermsUIOpened", plus the query parameters of the
     * {@link #TERMS_RESULT_SCHEME} URL the page last navigated to.
     */
    public void showTermsView(@Nullable Activity activity,
                              @Nullable GamebaseTermsConfiguration configuration,
                              @Nullable final GamebaseDataCallback<GamebaseDataContainer> callback) {
        // A null activity falls back to the core's current activity, and the call fails only when
        // both are missing.
        Activity targetActivity = activity != null ? activity : CoreProvider.getInstance().getActivity();
        if (targetActivity == null) {
            notifyData(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, INVALID_PARAMETER,
                    "showTermsView() : activity should not be null."));
            return;
        }
        // Only one terms view at a time: a second call while one is open gets
        // TERMS_ALREADY_IN_PROGRESS_ERROR and does not touch the first.
        if (showingTermsView) {
            notifyData(callback, null, GamebaseError.newError(DOMAIN, TERMS_ALREADY_IN_PROGRESS_ERROR));
            return;
        }
        LaunchingInfo launchingInfo = CoreProvider.getInstance().getLaunchingInfo();
        // Missing launching info counts as an empty url, so past this check launchingInfo is known
        // to be non-null.
        String termsUrl = launchingInfo != null ? launchingInfo.getTermsUrl() : null;
        if (termsUrl == null || termsUrl.isEmpty()) {
            notifyData(callback, null, GamebaseError.newErrorWithAppendMessage(DOMAIN, TERMS_NOT_EXIST_IN_CONSOLE,
                    "The terms url is empty."));
            return;
        }
        // A null configuration means no forcing, so only the launching info's flag decides.
        boolean forceShow = configuration != null && configuration.isForceShow();
        if (!forceShow && !launchingInfo.getShowTermsFlag()) {
            // When nothing is shown, the call succeeds with data {"isTermsUIOpened":false}.
            notifyData(callback, newResult(false, null), null);
            return;
        }

        // The flag is set before opening the view and cleared only in the close callback, so it
        // covers the whole time the view is on screen.
        showingTermsView = true;
        // A one-slot array lets the url handler store a value the close callback can read; each
        // result url replaces the one before it.
        final String[] lastResultUrl = new String[1];
        // The handler registered with the scheme list records the result url, and the close
        // callback then reports either the exception or the result built from the last recorded
        // url.
        WebViewStatic.showWebView(targetActivity, buildTermsUrl(termsUrl), null,
                exception -> {
                    showingTermsView = false;
                    if (exception != null) {
                        notifyData(callback, null, exception);
                    } else {
                        notifyData(callback, newResult(true, lastResultUrl[0]), null);
                    }
                },
                Collections.singletonList(TERMS_RESULT_SCHEME),
                (url, exception) -> lastResultUrl[0] = url);
    }

    /**
     * @return whether the terms view is on screen.
     */
    public boolean isShowingTermsView() {
        return showingTermsView;
    }

    @NonNull
    private static String buildTermsUrl(@NonNull String termsUrl) {
        // Keeps the url's existing query and adds userId at the end; when nobody is logged in, the
        // url is left unchanged.
        Uri.Builder builder = Uri.parse(termsUrl).buildUpon();
        String userId = Gamebase.getUserID();
        if (userId != null) {
            builder.appendQueryParameter("userId", userId);
        }
        return builder.build().toString();
    }

    @NonNull
    private static GamebaseDataContainer newResult(boolean isTermsUIOpened, @Nullable String resultUrl) {
        JSONObject data = new JSONObject();
        try {
            data.put("isTermsUIOpened", isTermsUIOpened);
            // When no result url was recorded, the data holds only isTermsUIOpened.
            if (resultUrl != null) {
                Uri uri = Uri.parse(resultUrl);
                // A query parameter named "isTermsUIOpened" replaces the boolean put above, and
                // for a repeated name only its first value is kept.
                for (String name : uri.getQueryParameterNames()) {
                    data.put(name, uri.getQueryParameter(name));
                }
            }
        } catch (JSONException e) {
            // A put that fails is logged, and the container still gets whatever was put before the
            // failure.
            Logger.w(TAG, "newResult() : " + e.getMessage());
        }
        return new GamebaseDataContainer(data.toString());
    }

    @Nullable
    private static GamebaseException toError(@Nullable ApiResponse response,
                                             @Nullable GamebaseException exception,
                                             @NonNull String api) {
        // The checks run in this order: a transport exception wins, then a missing response
        // becomes SERVER_UNKNOWN_ERROR, then a server failure becomes the response's own exception
        // named with api.
        if (exception != null) {
            return exception;
        }
        if (response == null) {
            Logger.w(TAG, "Request " + api + " failed (response:null)");
            return GamebaseError.newErrorWithAppendMessage(DOMAIN, SERVER_UNKNOWN_ERROR, "response is null");
        }
        if (!response.isSuccess()) {
            Logger.w(TAG, "Request " + api + " failed (" + response.getErrorDescription() + ")");
            return response.createException(DOMAIN, api);
        }
        // A null return means success, and callers rely on it to know that the response is present
        // and successful.
        return null;
    }

    /**
     * Calls the callback only when there is one, with the error or with null for success.
     */
    private static void notify(@Nullable GamebaseCallback callback, @Nullable GamebaseException exception) {
        if (callback != null) {
            callback.onCallback(exception);
        }
    }

    /**
     * Calls the data callback only when there is one, passing both values as they are.
     */
    private static void notifyData(@Nullable GamebaseDataCallback<GamebaseDataContainer> callback,
                                   @Nullable GamebaseDataContainer data,
                                   @Nullable GamebaseException exception) {
        if (callback != null) {
            callback.onCallback(data, exception);
        }
    }
}
