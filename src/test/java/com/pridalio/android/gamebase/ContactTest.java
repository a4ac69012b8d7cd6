/*
 * Covers the contact page. Requesting its URL needs a login. The URL carries the user id and the
 * SDK version, plus the extra data as JSON when a configuration gives some. Opening the page loads
 * exactly that URL. checkAndClose is shared with CommunityTest to verify a web screen and close
 * it. Finally, an unrecognised customerService type in the launching info makes openContact fail
 * with 6911.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;

import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /** Checks the page the screen the game started loads, closes the screen and awaits the close callback. */
    static void checkAndClose(Activity game, String url, Outcome<Void> closed) {
        // WebViewTest.screen gets the WebViewActivity that the game started. The shadow of its web
        // view records the last URL loaded.
        ActivityController<WebViewActivity> screen = WebViewTest.screen(game);
        assertEquals(url, shadowOf(WebViewTest.webView(screen.get())).getLastLoadedUrl());
        screen.get().findViewById(R.id.gamebase_webview_close_button).performClick();
        // Runs the screen through the rest of its lifecycle before waiting for the close callback,
        // whose error must be null.
        screen.pause().stop().destroy();
        assertNull(closed.await().error);
    }

    @Test
    public void theContactPageCarriesTheUserAndDeviceAndNeedsALoginAndAKnownType() {
        Activity game = Outcome.activity();
        Outcome.initialize(game, rule.server);

        Outcome<String> noLogin = new Outcome<>();
        Gamebase.Contact.requestContactURL(noLogin);
        // Initialized but not logged in, the URL request fails with code 2.
        assertEquals(2, noLogin.failure().getCode());

        String userId = Outcome.guestLogin(game).getUserId();
        Outcome<String> plain = new Outcome<>();
        Gamebase.Contact.requestContactURL(plain);
        Uri url = Uri.parse(plain.success());
        // The page base is the server's web base plus /cs. This is the same csUrl that
        // InitializeTest reads from the launching info.
        assertTrue(url.toString().startsWith(rule.server.webBase() + "/cs?"));
        assertEquals(userId, url.getQueryParameter("userId"));
        assertEquals(Gamebase.getSDKVersion(), url.getQueryParameter("sdkVersion"));
        // Without a configuration there is no extraData parameter at all.
        assertNull(url.getQueryParameter("extraData"));
        Outcome<Void> closed = new Outcome<>();
        Gamebase.Contact.openContact(game, closed);
        checkAndClose(game, url.toString(), closed);

        ContactConfiguration configuration = ContactConfiguration.newBuilder().setExtraData(Map.of("level", "7")).build();
        Outcome<String> extra = new Outcome<>();
        Gamebase.Contact.requestContactURL(configuration, extra);
        Uri extraUrl = Uri.parse(extra.success());
        // The extra data map is serialized as JSON into the extraData query parameter.
        // getQueryParameter returns it decoded.
        assertEquals("{\"level\":\"7\"}", extraUrl.getQueryParameter("extraData"));
        Outcome<Void> extraClosed = new Outcome<>();
        Gamebase.Contact.openContact(game, configuration, extraClosed);
        checkAndClose(game, extraUrl.toString(), extraClosed);

        // a customer-service type the SDK doesn't know (the next login brings the launching info)
        rule.server.launchingApp().getAsJsonObject("customerService").addProperty("type", "KIOSK");
        Outcome.guestLogin(game);
        Outcome<Void> unknown = new Outcome<>();
        Gamebase.Contact.openContact(game, unknown);
        assertEquals(6911, unknown.failure().getCode());
    }
}
