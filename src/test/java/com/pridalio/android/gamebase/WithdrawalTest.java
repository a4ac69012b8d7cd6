/*
 * Takes one guest account through temporary withdrawal, its cancel, immediate withdrawal and a ban
 * on the rule's server, each step relying on the state the previous one left. A second cancel
 * fails with NOT_FOUND. An immediate withdrawal clears the user id and provider, so the next guest
 * login gets a new id. Banning that id makes login fail with BANNED, and getBanInfo then reports
 * that user and reason.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.GamePlatformServer;

/** Temporary withdrawal and its cancel, immediate withdrawal, and a banned user's login. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawalTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void withdrawalsAndBan() {
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, rule.server);
        String first = Outcome.guestLogin(activity).getUserId();

        Outcome<TemporaryWithdrawalInfo> request = new Outcome<>();
        Gamebase.TemporaryWithdrawal.requestWithdrawal(activity, request);
        long gracePeriodDate = request.success().getGracePeriodDate();
        assertTrue(gracePeriodDate > System.currentTimeMillis());
        // A login during the grace period still succeeds and carries the same grace period date.
        assertEquals(gracePeriodDate, Outcome.guestLogin(activity).getTemporaryWithdrawalInfo().getGracePeriodDate());
        Outcome<Void> cancel = new Outcome<>();
        Gamebase.TemporaryWithdrawal.cancelWithdrawal(activity, cancel);
        cancel.success();
        assertNull(Outcome.guestLogin(activity).getTemporaryWithdrawalInfo());
        Outcome<Void> again = new Outcome<>();
        Gamebase.TemporaryWithdrawal.cancelWithdrawal(activity, again);
        assertEquals(GamePlatformServer.NOT_FOUND, again.failure().getCode());

        Outcome<Void> withdraw = new Outcome<>();
        Gamebase.TemporaryWithdrawal.withdrawImmediately(activity, withdraw);
        withdraw.success();
        assertNull(Gamebase.getUserID());
        assertNull(Gamebase.getLastLoggedInProvider());
        String second = Outcome.guestLogin(activity).getUserId();
        assertNotEquals(first, second);

        // The ban is set by user id, so it hits the account that the last guest login created.
        rule.server.ban(second, "cheating");
        Outcome<AuthToken> banned = new Outcome<>();
        Gamebase.login(activity, "guest", banned);
        assertEquals(GamePlatformServer.BANNED, banned.failure().getCode());
        BanInfo ban = Gamebase.getBanInfo();
        assertEquals(second, ban.getUserId());
        assertEquals("cheating", ban.getMessage());
    }
}
