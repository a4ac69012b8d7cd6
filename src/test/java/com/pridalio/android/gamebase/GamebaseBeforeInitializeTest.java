package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

/** Every account call before initialize fails with code 1. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseBeforeInitializeTest {

    @Test
    public void accountCallsBeforeInitializeFailWithNotInitialized() {
        Activity activity = Outcome.activity();
        Map<String, Object> credential = Collections.singletonMap("provider_name", "guest");
        ForcingMappingTicket ticket = new ForcingMappingTicket();
        ticket.idPCode = "google";
        ticket.accessToken = "token";
        ticket.forcingMappingKey = "key";
        assertNotInitialized(o -> Gamebase.login(activity, "guest", o));
        assertNotInitialized(o -> Gamebase.login(activity, credential, o));
        assertNotInitialized(o -> Gamebase.loginForLastLoggedInProvider(activity, o));
        assertNotInitialized(o -> Gamebase.changeLogin(activity, ticket, o));
        assertNotInitialized(o -> Gamebase.logout(activity, o));
        assertNotInitialized(o -> Gamebase.withdraw(activity, o));
        assertNotInitialized(o -> Gamebase.addMapping(activity, "google", o));
        assertNotInitialized(o -> Gamebase.addMapping(activity, credential, o));
        assertNotInitialized(o -> Gamebase.addMappingForcibly(activity, ticket, o));
        assertNotInitialized(o -> Gamebase.addMappingForcibly(activity, "google", "key", o));
        assertNotInitialized(o -> Gamebase.addMappingForcibly(activity, credential, "key", o));
        assertNotInitialized(o -> Gamebase.removeMapping(activity, "google", o));
        assertNotInitialized(o -> Gamebase.TemporaryWithdrawal.requestWithdrawal(activity, o));
        assertNotInitialized(o -> Gamebase.TemporaryWithdrawal.cancelWithdrawal(activity, o));
        assertNotInitialized(o -> Gamebase.issueTransferAccount(o));
        assertNotInitialized(o -> Gamebase.queryTransferAccount(o));
        assertNotInitialized(o -> Gamebase.renewTransferAccount(
                TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.PASSWORD), o));
        assertNotInitialized(o -> Gamebase.transferAccountWithIdPLogin("guest", "id:password", o));
        assertFalse(Gamebase.isInitialized());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void assertNotInitialized(Consumer<Outcome> call) {
        Outcome<AuthToken> outcome = new Outcome<>();
        call.accept(outcome);
        assertEquals(1, outcome.failure().getCode());
    }
}
