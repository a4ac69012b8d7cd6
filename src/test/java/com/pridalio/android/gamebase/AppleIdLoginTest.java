/*
 * Drives an appleid login end to end under Robolectric. The login screen started for a result is
 * built from its intent, its web view's redirect is simulated, and the screen's result is passed
 * back to Gamebase to finish the login.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity;
import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The "appleid" login: the web login screen loads the login page, whose callback URL carries the code back. */
@RunWith(RobolectricTestRunner.class)
public class AppleIdLoginTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void webLoginCallbackLogsIn() {
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, rule.server);

        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "appleid", login);
        // The login screen is started asynchronously, so the test waits for the start-for-result
        // to be recorded.
        Outcome.awaitTrue(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        // The screen is built from the very intent the SDK started, so it sees the same extras.
        AppleIdWebLoginActivity screen = Robolectric.buildActivity(AppleIdWebLoginActivity.class, started.intent).setup().get();
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        Uri loaded = Uri.parse(shadowOf(page).getLastLoadedUrl());
        // The query is stripped to compare only the page address; the parameters are checked one
        // by one below.
        assertEquals(rule.server.webBase() + "/login", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("appleid", loaded.getQueryParameter("idPCode"));
        assertEquals("appleid-client-id", loaded.getQueryParameter("clientId"));

        // A navigation to the redirect URI with a code and session stands in for the provider's
        // answer. true means the screen handled it rather than loading it.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                loaded.getQueryParameter("redirectUri") + "?code=apple-code&session=apple-session"));
        assertTrue(screen.isFinishing());
        // The result is relayed to Gamebase the way a host activity would relay it.
        Gamebase.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        AuthToken token = login.success();
        assertEquals(token.getUserId(), Gamebase.getUserID());
        // The session from the redirect reaches the server inside idPInfo of the idPLogin payload.
        assertEquals("apple-session", rule.server.lastCall("gateway/idPLogin").payload
                .getAsJsonObject("idPInfo").get("session").getAsString());
        assertEquals("appleid", Gamebase.getLastLoggedInProvider());
    }
}
