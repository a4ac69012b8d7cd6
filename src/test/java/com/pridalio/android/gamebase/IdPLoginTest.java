/*
 * Logs in through the Google and Facebook adapters without real sign-in screens. Each login starts
 * an activity for result, which the test takes from the activity's shadow and answers with a
 * crafted result Intent through Gamebase.onActivityResult. The Google rounds show that an
 * authorization code maps to a user: a new code makes a new user, and a repeated code finds the
 * first one. Facebook must give a third user and expose the token and id from its result.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Login through the Google and Facebook adapters: the sign-in screens' results come back by onActivityResult. */
@RunWith(RobolectricTestRunner.class)
public class IdPLoginTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void googleAndFacebookIdentitiesMakeOrFindUsers() {
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, rule.server);

        String first = googleLogin(activity, "code-a").getUserId();
        // The server auth code from the sign-in result is forwarded as idPInfo.authorizationCode.
        assertEquals("code-a", rule.server.lastCall("gateway/idPLogin").payload
                .getAsJsonObject("idPInfo").get("authorizationCode").getAsString());
        // The profile's user id is the EXTRA_ID put in the result, "g-" plus the code.
        assertEquals("g-code-a", Gamebase.getAuthProviderProfile("google").getUserId());
        Outcome.logout(activity);
        String second = googleLogin(activity, "code-b").getUserId();
        assertNotEquals(first, second);
        Outcome.logout(activity);
        assertEquals(first, googleLogin(activity, "code-a").getUserId());
        Outcome.logout(activity);

        Outcome<AuthToken> facebook = new Outcome<>();
        Gamebase.login(activity, "facebook", facebook);
        // The sign-in screen is waited for rather than read at once. peek leaves it in place for
        // the get call that follows.
        Outcome.awaitTrue(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, started.intent.getAction());
        // The started request code goes back with the result so that the SDK can pair it with this
        // login.
        Gamebase.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb-1"));
        String facebookUser = facebook.success().getUserId();
        assertNotEquals(first, facebookUser);
        assertNotEquals(second, facebookUser);
        assertEquals("fb-1", Gamebase.getAuthProviderUserID("facebook"));
        assertEquals("fb-token", Gamebase.getAuthProviderAccessToken("facebook"));
    }

    /**
     * Runs one Google login whose result carries the given code and the id g-<code>, then returns
     * the token.
     */
    private static AuthToken googleLogin(Activity activity, String serverAuthCode) {
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, "google", login);
        Outcome.awaitTrue(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, started.intent.getAction());
        Gamebase.onActivityResult(started.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-" + serverAuthCode)
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ann")
                .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, serverAuthCode));
        return login.success();
    }
}
