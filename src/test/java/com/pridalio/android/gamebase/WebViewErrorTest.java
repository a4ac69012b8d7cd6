/*
 * Checks how the web view screen handles bad input and failed loads under Robolectric. A null url
 * or a null activity makes showWebView report a failure with a code, and only some failed loads
 * make the view reload. An intent carrying HTML is rendered, while one with neither url nor HTML
 * finishes the screen at once. The fail helper calls the screen's WebViewClient directly with a
 * made-up request and error, so no network is involved.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalio.android.gamebase.browser.BrowserIntent;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebViewErrorTest {

    /**
     * The two calls are expected to fail with different codes: 7001 when the url is missing and 3
     * when the activity is missing, with the trailing arguments left null.
     */
    @Test
    public void aNullUrlOrActivityFailsWithItsCode() {
        Outcome<Void> noUrl = new Outcome<>();
        Gamebase.WebView.showWebView(Outcome.activity(), null, null, noUrl, null, null);
        assertEquals(7001, noUrl.failure().getCode());

        Outcome<Void> noActivity = new Outcome<>();
        Gamebase.WebView.showWebView(null, "https://game.example", null, noActivity, null, null);
        assertEquals(3, noActivity.failure().getCode());
    }

    /**
     * Builds a request that counts as main-frame unless its url ends in .js or .css, so the client
     * can tell a page load from a script or style load.
     */
    private static void fail(WebViewClient client, WebView view, String url, int code) {
        client.onReceivedError(view, new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return !url.endsWith(".js") && !url.endsWith(".css"); }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            @Override public int getErrorCode() { return code; }
            @Override public CharSequence getDescription() { return "failed"; }
        });
    }

    /**
     * Reload invocations add up on the shadow. The first pair (a connect error on the page, an SSL
     * failure on another host) adds none, so the three failures after it must give three.
     */
    @Test
    public void onlyGamebasePagesReloadAfterAFailedHandshakeScriptOrStyle() {
        WebView view = WebViewTest.webView(WebViewUploadTest.screen().get());
        WebViewClient client = shadowOf(view).getWebViewClient();

        fail(client, view, "https://cdn.gamebase.example/", WebViewClient.ERROR_CONNECT);
        fail(client, view, "https://cdn.other.example/gamebase/app.js", WebViewClient.ERROR_FAILED_SSL_HANDSHAKE);
        assertEquals(0, shadowOf(view).getReloadInvocations());

        // -11 (failed SSL handshake), or a script or style sheet of the page
        fail(client, view, "https://cdn.gamebase.example/", WebViewClient.ERROR_FAILED_SSL_HANDSHAKE);
        fail(client, view, "https://cdn.gamebase.example/app.js", WebViewClient.ERROR_HOST_LOOKUP);
        fail(client, view, "https://cdn.gamebase.example/app.css", WebViewClient.ERROR_HOST_LOOKUP);
        assertEquals(3, shadowOf(view).getReloadInvocations());
    }

    @Test
    public void theScreenShowsHtmlAndClosesWithNothingToShow() {
        BrowserIntent intent = new BrowserIntent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.setHtmlString("<p>Maintenance</p>");
        WebView view = WebViewTest.webView(Robolectric.buildActivity(WebViewActivity.class, intent).setup().get());
        assertEquals("<p>Maintenance</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        BrowserIntent empty = new BrowserIntent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        assertTrue(Robolectric.buildActivity(WebViewActivity.class, empty).setup().get().isFinishing());
    }
}
