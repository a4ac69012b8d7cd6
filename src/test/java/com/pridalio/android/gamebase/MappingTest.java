/*
 * Walks one device through moving identities between two users. User B is created by a Facebook
 * credential login and given Google and Apple ID mappings. After logout, guest user A tries to add
 * each of B's identities, and each try fails with MAPPED_TO_OTHER_USER and a forcing-mapping
 * ticket. That ticket first switches to B with changeLogin, then moves each identity to A: by
 * ticket, by provider name plus key, and by credential plus key. At the end B has no mappings and
 * A's server list matches the SDK's. signIn answers the sign-in screen an adapter opens, and
 * ticket checks the error code and decodes the ticket.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.ValueObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import standin.GamePlatformServer;

/**
 * Login by credential map, mapping by provider name and by credential map, the forcing-mapping
 * ticket of an identity another user holds (change login, and the three forcible forms), removal.
 */
@RunWith(RobolectricTestRunner.class)
public class MappingTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /**
     * The Google account returned from the sign-in screen; its server auth code "code-b" is the
     * one A's credential map presents later.
     */
    private static final Intent GOOGLE_B = new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-b")
            .putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code-b");
    /**
     * The Facebook account whose token "fb-b" matches the credential that creates user B.
     */
    private static final Intent FACEBOOK_B = new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-b")
            .putExtra(LoginManager.EXTRA_USER_ID, "fb-user-b");

    @Test
    public void mappingsAndForcingTickets() {
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, rule.server);

        Outcome<AuthToken> loginB = new Outcome<>();
        // No signIn step here, because the credential map already holds the token.
        Gamebase.login(activity, credential("facebook", "access_token", "fb-b"), loginB);
        String userB = loginB.success().getUserId();
        Outcome<AuthToken> google = new Outcome<>();
        Gamebase.addMapping(activity, "google", google);
        // Mapping by provider name opens Google's sign-in screen, which signIn answers with
        // account g-b.
        signIn(activity, google, GOOGLE_B).success();
        Outcome<AuthToken> apple = new Outcome<>();
        Gamebase.addMapping(activity, credential("appleid", "authorization_code", "apple-b"), apple);
        apple.success();
        // The login provider comes first, then the mappings in the order they were added.
        assertEquals(Arrays.asList("facebook", "google", "appleid"), Gamebase.getAuthMappingList());
        // B's session ends, so the guest login below belongs to user A.
        Outcome.logout(activity);

        String userA = Outcome.guestLogin(activity).getUserId();
        Outcome<AuthToken> taken = new Outcome<>();
        // Google code-b already belongs to B, so the server refuses it and returns a ticket.
        Gamebase.addMapping(activity, credential("google", "authorization_code", "code-b"), taken);
        ForcingMappingTicket googleTicket = ticket(taken.failure());
        assertEquals("google", googleTicket.idPCode);

        Outcome<AuthToken> change = new Outcome<>();
        // The ticket logs in as the identity's holder, user B.
        Gamebase.changeLogin(activity, googleTicket, change);
        assertEquals(userB, change.success().getUserId());
        // The guest login that follows returns user A again.
        assertEquals(userA, Outcome.guestLogin(activity).getUserId());

        Outcome<AuthToken> byTicket = new Outcome<>();
        // Forcing by ticket still goes through Google's sign-in screen before it succeeds.
        Gamebase.addMappingForcibly(activity, googleTicket, byTicket);
        signIn(activity, byTicket, GOOGLE_B).success();

        Outcome<AuthToken> facebookTaken = new Outcome<>();
        Gamebase.addMapping(activity, "facebook", facebookTaken);
        // Facebook fb-b is B's login identity, so mapping it to A fails after sign-in and returns
        // a ticket.
        ForcingMappingTicket facebookTicket = ticket(signIn(activity, facebookTaken, FACEBOOK_B).failure());
        Outcome<AuthToken> byName = new Outcome<>();
        // Forcing by provider name takes only the ticket's key and shows the sign-in screen again.
        Gamebase.addMappingForcibly(activity, "facebook", facebookTicket.forcingMappingKey, byName);
        signIn(activity, byName, FACEBOOK_B).success();

        Map<String, Object> appleB = credential("appleid", "authorization_code", "apple-b");
        Outcome<AuthToken> appleTaken = new Outcome<>();
        Gamebase.addMapping(activity, appleB, appleTaken);
        Outcome<AuthToken> byCredential = new Outcome<>();
        // The same credential map plus the key moves Apple ID to A with no screen.
        Gamebase.addMappingForcibly(activity, appleB, ticket(appleTaken.failure()).forcingMappingKey, byCredential);
        byCredential.success();
        // Each forced identity now sits in A's list, in the order it was moved.
        assertEquals(Arrays.asList("guest", "google", "facebook", "appleid"), Gamebase.getAuthMappingList());
        // B is left with no identities at all.
        assertEquals(Arrays.asList(), rule.server.mappings(userB));

        Outcome<Void> remove = new Outcome<>();
        Gamebase.removeMapping(activity, "google", remove);
        remove.success();
        assertEquals(Arrays.asList("guest", "facebook", "appleid"), Gamebase.getAuthMappingList());
        // After removal, the server's mapping list for A must agree with the SDK's local list.
        assertEquals(Gamebase.getAuthMappingList(), rule.server.mappings(userA));
    }

    /**
     * Builds a credential map keyed by provider_name, plus one provider-specific entry.
     */
    private static Map<String, Object> credential(String providerName, String key, String value) {
        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", providerName);
        credential.put(key, value);
        return credential;
    }

    /**
     * Any error other than MAPPED_TO_OTHER_USER fails the test here; otherwise the JSON in the
     * forcingMappingTicket extra is decoded.
     */
    private static ForcingMappingTicket ticket(GamebaseException error) {
        assertEquals(GamePlatformServer.MAPPED_TO_OTHER_USER, error.getCode());
        return ValueObject.fromJson(error.getExtraString("forcingMappingTicket"), ForcingMappingTicket.class);
    }

    /** Answers the IdP's sign-in screen with the account, when the adapter shows one. */
    private static Outcome<AuthToken> signIn(Activity activity, Outcome<AuthToken> outcome, Intent account) {
        // Waits until the call has finished or the activity has asked to start a screen for a
        // result. When an adapter needs no screen, the call finishes first and nothing is
        // answered.
        Outcome.awaitTrue(() -> outcome.error != null || outcome.data != null
                || shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            // The account goes back as a successful result under the request code the screen was
            // started with.
            Gamebase.onActivityResult(started.requestCode, Activity.RESULT_OK, account);
        }
        return outcome;
    }
}
