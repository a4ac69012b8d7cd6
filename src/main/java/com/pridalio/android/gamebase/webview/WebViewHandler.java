/*
 * Opens SDK web content and closes it again. showWebView either builds a popup, remembered in
 * currentPopup until its close callback runs, or fills a BrowserIntent from the configuration,
 * stores the callbacks with WebViewActivity.setCallbacks and starts that activity. closeWebView
 * closes both kinds together: it finishes the running WebViewActivity and closes the remembered
 * popup. openWebBrowser hands a URL to the device's browser instead, and loadUrl loads a URL into
 * a web view the caller supplies.
 */
package com.pridalio.android.gamebase.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCallback;
import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.browser.BrowserIntent;

import java.util.List;

/**
 * The core's web-view handler: opens, closes and loads the SDK's web views.
 */
public class WebViewHandler {
    private static final String TAG = "GamebaseWebViewHandler";

    /**
     * The last popup shown and not yet closed. It is cleared by closeWebView or by that popup's
     * own close callback.
     */
    @Nullable
    private GamebasePopupWebView currentPopup;

    public WebViewHandler() {
    }

    /**
     * Closes the web view on screen: the {@link WebViewActivity} and the popup web view, if any.
     */
    public void closeWebView(@NonNull Activity activity) {
        Logger.d(TAG, "closeWebView()");
        // This also runs when no activity is open; closeCurrent then does nothing.
        WebViewActivity.closeCurrent();
        GamebasePopupWebView popup = currentPopup;
        // It is cleared before close, so the popup's close callback finds currentPopup no longer
        // equal to its popup and leaves the field alone.
        currentPopup = null;
        if (popup != null) {
            popup.close(null);
        }
    }

    /**
     * Opens the url in the device's browser.
     */
    public void openWebBrowser(@NonNull Activity activity, @NonNull String url) {
        Logger.d(TAG, "openWebBrowser(" + url + ")");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            // With no app able to open the URL, the failure is only logged and the caller gets no
            // error.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "No browser can open '" + url + "' : " + e.getMessage());
        }
    }

    /**
     * Shows the url in a {@link GamebasePopupWebView} when popupConfig is given, otherwise in a
     * {@link WebViewActivity}. onCloseCallback is called once when the view closes; a URL starting
     * with one of schemeList goes to onEventCallback instead of being loaded.
     */
    public void showWebView(@NonNull final Activity activity,
                            @NonNull String url,
                            @Nullable GamebaseWebViewConfiguration configuration,
                            @Nullable WebViewPopupConfiguration popupConfig,
                            @NonNull BackPressAction backPressAction,
                            @Nullable final GamebaseCallback onCloseCallback,
                            @Nullable List<String> schemeList,
                            @Nullable GamebaseDataCallback<String> onEventCallback) {
        Logger.d(TAG, "showWebView(" + url + ")");
        if (popupConfig != null) {
            // The close callback has to exist before the popup it belongs to, so a one-element
            // array lets it see the popup once it is assigned below.
            final GamebasePopupWebView[] holder = new GamebasePopupWebView[1];
            GamebaseCallback onPopupClosed = exception -> {
                // Only the remembered popup is forgotten. If a newer popup has been shown since,
                // currentPopup points to that one and stays.
                if (currentPopup == holder[0]) {
                    currentPopup = null;
                }
                if (onCloseCallback != null) {
                    onCloseCallback.onCallback(exception);
                }
            };
            final GamebasePopupWebView popup = new GamebasePopupWebView(activity, url, configuration,
                    popupConfig, backPressAction, onPopupClosed, schemeList, onEventCallback);
            holder[0] = popup;
            currentPopup = popup;
            // show runs on the UI thread, so showWebView can be called from any thread.
            // currentPopup is set first, so closeWebView can reach the popup at once.
            activity.runOnUiThread(popup::show);
            return;
        }

        // Without a configuration only the URL, back-key action and debug mode are set, and the
        // activity uses its own defaults for everything else.
        BrowserIntent intent = new BrowserIntent(activity, WebViewActivity.class);
        intent.setUrl(url);
        intent.setBackKeyAction(backPressAction);
        intent.setGamebaseDebugMode(Gamebase.isDebugMode());
        if (configuration != null) {
            intent.putExtra(WebViewActivity.EXTRA_STYLE, configuration.getStyle());
            intent.setBackgroundColor(configuration.getBackgroundColor());
            intent.setNavigationBarVisible(configuration.isNavigationBarVisible());
            intent.setBackButtonVisible(configuration.isBackButtonVisible());
            intent.setRenderOutsideSafeArea(configuration.isRenderOutsideSafeArea());
            intent.setAutoCloseByCustomScheme(configuration.isAutoCloseByCustomScheme());
            intent.setTitleText(configuration.getTitleText());
            // An unspecified orientation is not stored, so the activity keeps its current one.
            if (configuration.getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                intent.setScreenOrientation(configuration.getScreenOrientation());
            }
            // A null navigation bar color is skipped, and the activity uses its resource default.
            if (configuration.getNavigationBarColor() != null) {
                intent.setNavigationBarColor(configuration.getNavigationBarColor());
            }
        }
        // The callbacks must be stored before the activity starts, because its onCreate takes the
        // pending session.
        WebViewActivity.setCallbacks(onCloseCallback, schemeList, onEventCallback);
        activity.startActivity(intent);
    }

    /**
     * Loads the url into the given web view.
     */
    public void loadUrl(@Nullable WebView view, @Nullable String url) {
        // A null view or URL is only logged, and nothing loads.
        if (view == null || url == null) {
            Logger.w(TAG, "loadUrl() : view and url should not be null!");
            return;
        }
        view.loadUrl(url);
    }
}
