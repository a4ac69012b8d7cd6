/*
 * Logs in with a facebook credential map, issues a transfer account and reads it back through a
 * query. It then renews it automatically, which keeps the id and changes the password, and
 * manually with a chosen id and password. A manual password "pass word" is refused with code 3,
 * and the server's renewal count does not change. After logout, a guest login by "id:password"
 * fails with the old password and succeeds with the new one, returning the same user.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Issue, query and renew a transfer account (the password check first), then log it in on this device. */
@RunWith(RobolectricTestRunner.class)
public class TransferAccountTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void issueQueryRenewAndTransfer() {
        Activity activity = Outcome.activity();
        Outcome.initialize(activity, rule.server);
        // The credential map names the provider and its access token for Gamebase.login.
        Map<String, Object> facebook = new HashMap<>();
        facebook.put("provider_name", "facebook");
        facebook.put("access_token", "fb-token");
        Outcome<AuthToken> login = new Outcome<>();
        Gamebase.login(activity, facebook, login);
        String userId = login.success().getUserId();

        Outcome<TransferAccountInfo> issue = new Outcome<>();
        Gamebase.issueTransferAccount(issue);
        TransferAccountInfo.Account issued = issue.success().getAccount();
        Outcome<TransferAccountInfo> query = new Outcome<>();
        Gamebase.queryTransferAccount(query);
        assertEquals(issued.getId(), query.success().getAccount().getId());

        Outcome<TransferAccountInfo> auto = new Outcome<>();
        // Automatic renewal of the password keeps the account id but gives a new password.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.PASSWORD), auto);
        TransferAccountInfo.Account renewed = auto.success().getAccount();
        assertEquals(issued.getId(), renewed.getId());
        assertNotEquals(issued.getPassword(), renewed.getPassword());

        // The renewal count is taken before the refused call so the check after it shows no
        // request was sent.
        long sent = renewals();
        Outcome<TransferAccountInfo> refused = new Outcome<>();
        // The one-argument form changes only the password. This one contains a space and is
        // refused with code 3.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("pass word"), refused);
        assertEquals(3, refused.failure().getCode());
        assertEquals(sent, renewals());

        Outcome<TransferAccountInfo> manual = new Outcome<>();
        // The two-argument form sets both the id and the password, which the account then carries
        // as given.
        Gamebase.renewTransferAccount(TransferAccountRenewConfiguration.newManualRenewConfiguration("my-id", "p@ss=1"), manual);
        TransferAccountInfo.Account chosen = manual.success().getAccount();
        assertEquals("my-id", chosen.getId());
        assertEquals("p@ss=1", chosen.getPassword());

        Outcome.logout(activity);
        Outcome<AuthToken> wrong = new Outcome<>();
        // The credential is "id:password". The issued password was replaced by the renewals, so
        // this login fails.
        Gamebase.transferAccountWithIdPLogin("guest", "my-id:" + issued.getPassword(), wrong);
        wrong.failure();

        Outcome<AuthToken> transfer = new Outcome<>();
        // Only the last manual renewal's "p@ss=1" works with "my-id".
        Gamebase.transferAccountWithIdPLogin("guest", "my-id:p@ss=1", transfer);
        assertEquals(userId, transfer.success().getUserId());
        assertEquals(userId, Gamebase.getUserID());
        // After the transfer the user is mapped to facebook, from the first login, and guest, from
        // the transfer.
        assertEquals(Arrays.asList("facebook", "guest"), Gamebase.getAuthMappingList());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
    }

    private long renewals() {
        // Counts the received calls whose path is gateway/renewTransferAccount.
        return rule.server.received().stream().filter("gateway/renewTransferAccount"::equals).count();
    }
}
