/*
 * Drives Gamebase.WebView.showWebView through its three overloads. Each call starts the screen
 * from the game activity, and the screen helper builds that started intent into a WebViewActivity
 * so its views and WebView shadow can be inspected. The test checks the loaded url, the title, the
 * configuration's colours, orientation and visibility, back navigation, url interception and the
 * close callback. ServerRule supplies the server the SDK is initialized against.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /** Starts the screen the game's activity asked for. */
    static ActivityController<WebViewActivity> screen(Activity game) {
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    static WebView webView(Activity screen) {
        return screen.findViewById(R.id.gamebase_webview);
    }

    @Test
    public void showWebViewInItsThreeFormsOpensTheScreenInterceptsSchemesAndReportsTheClose() {
        Activity game = Outcome.activity();
        Outcome.initialize(game, rule.server);
        String page = rule.server.webBase() + "/notice";

        // the url alone: the page's own title shows
        Gamebase.WebView.showWebView(game, page);
        WebViewActivity plain = screen(game).get();
        assertEquals(page, shadowOf(webView(plain)).getLastLoadedUrl());
        // Calls the chrome client's title callback by hand. This overload passed no configuration,
        // so the title view is expected to show the page's own title.
        shadowOf(webView(plain)).getWebChromeClient().onReceivedTitle(webView(plain), "Notice");
        assertEquals("Notice", ((TextView) plain.findViewById(R.id.gamebase_webview_title)).getText().toString());
        plain.findViewById(R.id.gamebase_webview_close_button).performClick();
        assertTrue(plain.isFinishing());

        // with a configuration
        Gamebase.WebView.showWebView(game, page, GamebaseWebViewConfiguration.newBuilder()
                .setTitleText("Events")
                .setBackgroundColor(Color.BLACK)
                .setNavigationBarColor(Color.RED)
                .setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .setBackButtonVisible(false)
                .build());
        // Each configured value is checked on its own view: title text, WebView background,
        // navigation bar colour, requested orientation, and a back button that is INVISIBLE rather
        // than GONE.
        WebViewActivity configured = screen(game).get();
        assertEquals("Events", ((TextView) configured.findViewById(R.id.gamebase_webview_title)).getText().toString());
        assertEquals(Color.BLACK, shadowOf(webView(configured)).getBackgroundColor());
        assertEquals(Color.RED, ((ColorDrawable) configured.findViewById(R.id.gamebase_webview_navigation_bar).getBackground()).getColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, configured.getRequestedOrientation());
        assertEquals(View.INVISIBLE, configured.findViewById(R.id.gamebase_webview_back_button).getVisibility());

        // with close callback and intercepted schemes: back goes back first, the scheme closes
        Outcome<Void> closed = new Outcome<>();
        Outcome<String> intercepted = new Outcome<>();
        Gamebase.WebView.showWebView(game, page, GamebaseWebViewConfiguration.newBuilder()
                .setNavigationBarVisible(false).build(), closed, List.of("mygame://"), intercepted);
        ActivityController<WebViewActivity> controller = screen(game);
        WebViewActivity full = controller.get();
        WebView view = webView(full);
        assertEquals(View.GONE, full.findViewById(R.id.gamebase_webview_navigation_bar).getVisibility());
        // With history reported, the back press is expected to go back in the page (one goBack)
        // instead of closing the screen.
        shadowOf(view).setCanGoBack(true);
        full.onBackPressed();
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        // An ordinary link is left to the WebView (false). A url with a listed scheme is taken
        // over (true), passed whole to the intercept callback, and finishes the screen.
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, page + "/next"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mygame://reward?id=7"));
        assertEquals("mygame://reward?id=7", intercepted.success());
        assertTrue(full.isFinishing());
        // Runs the screen through destroy before waiting on the close callback, which is expected
        // to complete with no error.
        controller.pause().stop().destroy();
        closed.await();
        assertNull(closed.error);
    }
}
