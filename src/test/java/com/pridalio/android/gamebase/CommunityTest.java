/*
 * Opens the community page and checks its rules. After initialize and a guest login, openCommunity
 * fails with code 3 when the configuration is null or has no forced URL. Given a forced URL, it
 * opens the web screen on that URL with the logged-in user's id appended.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pridalio.android.gamebase.community.CommunityConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void theCommunityPageOpensItsForcedUrlWithTheUserAndNeedsOne() {
        Activity game = Outcome.activity();
        Outcome.initialize(game, rule.server);
        String userId = Outcome.guestLogin(game).getUserId();

        Outcome<Void> noConfiguration = new Outcome<>();
        Gamebase.Community.openCommunity(game, null, noConfiguration);
        assertEquals(3, noConfiguration.failure().getCode());
        Outcome<Void> noUrl = new Outcome<>();
        Gamebase.Community.openCommunity(game, CommunityConfiguration.newBuilder().build(), noUrl);
        assertEquals(3, noUrl.failure().getCode());

        Outcome<Void> closed = new Outcome<>();
        Gamebase.Community.openCommunity(game, CommunityConfiguration.newBuilder()
                .setForcedURL(rule.server.webBase() + "/community").build(), closed);
        // The expected page is the forced URL plus ?userId= and the guest's id. checkAndClose
        // asserts that this was the URL loaded, taps close, and requires the closed callback to
        // carry no error.
        ContactTest.checkAndClose(game, rule.server.webBase() + "/community?userId=" + userId, closed);
    }
}
