/*
 * Follows one guest user through a session: login, the getters that read the stored session, a
 * token login with the last provider, and logout. It then tries a token login after the token is
 * gone. It also checks failures for an unknown provider name and a null name. Lastly, a further
 * guest login on the same device must return the same user id.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** Guest login, the getters, the token login with the stored provider, logout, and a provider with no adapter. */
@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void guestLoginGettersLastProviderAndLogout() {
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, rule.server);

        AuthToken token = Outcome.guestLogin(activity);
        assertNotNull(token.getUserId());
        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());
        // The guest provider's access token is the device's guest UUID from GamebaseSystemInfo.
        assertEquals(GamebaseSystemInfo.getInstance().getGuestUUID(), Gamebase.getAuthProviderAccessToken("guest"));
        assertNotNull(Gamebase.getAuthProviderUserID("guest"));
        assertNotNull(Gamebase.getAuthProviderProfile("guest"));
        // The fresh guest has no ban info.
        assertNull(Gamebase.getBanInfo());

        // The stored provider and token log the same user in again, by token.
        Outcome<AuthToken> last = new Outcome<>();
        Gamebase.loginForLastLoggedInProvider(activity, last);
        assertEquals(token.getUserId(), last.success().getUserId());
        // The token login issues a new access token for the same user.
        assertNotEquals(token.getAccessToken(), Gamebase.getAccessToken());
        // The token login request's tokenInfo names the stored provider as idPCode.
        assertEquals("guest", rule.server.lastCall("gateway/tokenLogin").payload
                .getAsJsonObject("tokenInfo").get("idPCode").getAsString());

        Outcome.logout(activity);
        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getAccessToken());
        assertNull(Gamebase.getAuthMappingList());
        assertNull(Gamebase.getAuthProviderUserID("guest"));
        // Logout clears the session getters but keeps the last provider name.
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertNotNull(rule.server.lastCall("gateway/logout"));

        // After a logout no token is stored.
        Outcome<AuthToken> noToken = new Outcome<>();
        Gamebase.loginForLastLoggedInProvider(activity, noToken);
        // The provider is still stored but no token is, which gives failure code 3102.
        assertEquals(3102, noToken.failure().getCode());

        Outcome<AuthToken> unknown = new Outcome<>();
        Gamebase.login(activity, "twitter", unknown);
        // twitter fails with 3002, while a null provider name fails with 3.
        assertEquals(3002, unknown.failure().getCode());
        Outcome<AuthToken> noName = new Outcome<>();
        Gamebase.login(activity, (String) null, noName);
        assertEquals(3, noName.failure().getCode());

        // The same device's guest identity is the same user.
        assertEquals(token.getUserId(), Outcome.guestLogin(activity).getUserId());
    }
}
