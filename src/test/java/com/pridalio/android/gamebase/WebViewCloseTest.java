/*
 * Opens the notice page in WebViewActivity twice. First closeWebView finishes the screen and the
 * close callback gets no error. Then the renderer is reported gone, which finishes the screen and
 * sends the cause in an internal report to the server. openWebBrowser starts a view intent for the
 * page. Each screen goes through pause, stop and destroy before its close outcome is awaited.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewCloseTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void closeWebViewAndAGoneRendererCloseTheScreenAndOpenWebBrowserStartsTheBrowser() {
        Activity game = Outcome.activity();
        Outcome.initialize(game, rule.server);
        String page = rule.server.webBase() + "/notice";

        Outcome<Void> closed = new Outcome<>();
        // closed is the outcome that receives the screen's close. The other passed values are
        // null.
        Gamebase.WebView.showWebView(game, page, null, closed, null, null);
        ActivityController<WebViewActivity> screen = WebViewTest.screen(game);
        // closeWebView finishes the screen, and the close reaches the outcome with no error once
        // the screen is destroyed.
        Gamebase.WebView.closeWebView(game);
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertNull(closed.await().error);

        // the renderer is gone: the screen closes and the cause reaches the server's report
        Outcome<Void> goneClosed = new Outcome<>();
        Gamebase.WebView.showWebView(game, page, null, goneClosed, null, null);
        ActivityController<WebViewActivity> gone = WebViewTest.screen(game);
        WebView view = WebViewTest.webView(gone.get());
        // With didCrash false the client reports the renderer gone as handled by returning true,
        // and finishes the screen.
        assertTrue(shadowOf(view).getWebViewClient().onRenderProcessGone(view, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return false;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        assertTrue(gone.get().isFinishing());
        gone.pause().stop().destroy();
        goneClosed.await();
        // The report is sent apart from the close, so the test waits until the server has received
        // it.
        Outcome.awaitTrue(() -> rule.server.lastCall("report/internalReport") != null);
        JsonObject extras = rule.server.lastCall("report/internalReport").payload
                .getAsJsonObject("fields").getAsJsonObject("extras");
        assertEquals("killed by system (most likely low memory)", extras.get("cause").getAsString());

        // openWebBrowser starts a view intent whose data is the page URL.
        Gamebase.WebView.openWebBrowser(game, page);
        Intent browser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
    }
}
