/*
 * Sends each account and screen entry point through assertNotInitialized without any initialize
 * first. assertNotInitialized hands the call a fresh Outcome and requires failure code 1, so each
 * lambda just passes its argument o as the callback. Account calls (login, mapping, withdrawal,
 * transfer) and screen calls (image notice, terms, contact, community) are split into two tests.
 * Each test ends by checking that the SDK still reports not initialized, or that no terms view is
 * showing.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Map;
import java.util.function.Consumer;

/** Every account and screen call before initialize fails with code 1. */
@RunWith(RobolectricTestRunner.class)
public class GamebaseBeforeInitializeTest {

    @Test
    public void accountCallsBeforeInitializeFailWithNotInitialized() {
        Activity activity = Outcome.activity();
        // A credential map naming the guest provider, for the overloads that take a credential
        // instead of a provider name.
        Map<String, Object> credential = Collections.singletonMap("provider_name", "guest");
        // Ticket shared by changeLogin and the addMappingForcibly overload that takes a ticket.
        // Its field values are arbitrary strings.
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
        // An auto-renew configuration targeting the password, for the renew call.
        assertNotInitialized(o -> Gamebase.renewTransferAccount(
                TransferAccountRenewConfiguration.newAutoRenewConfiguration(RenewalTargetType.PASSWORD), o));
        assertNotInitialized(o -> Gamebase.transferAccountWithIdPLogin("guest", "id:password", o));
        // None of the failed calls may leave the SDK marked initialized.
        assertFalse(Gamebase.isInitialized());
    }

    @Test
    public void screenCallsBeforeInitializeFailWithNotInitialized() {
        Activity activity = Outcome.activity();
        ContactConfiguration contact = ContactConfiguration.newBuilder().build();
        assertNotInitialized(o -> Gamebase.ImageNotice.showImageNotices(activity, o));
        // Null configuration and null click callback, with o as the close callback.
        assertNotInitialized(o -> Gamebase.ImageNotice.showImageNotices(activity, null, o, null));
        assertNotInitialized(o -> Gamebase.Terms.queryTerms(activity, o));
        assertNotInitialized(o -> Gamebase.Terms.showTermsView(activity, o));
        assertNotInitialized(o -> Gamebase.Terms.showTermsView(activity, null, o));
        assertNotInitialized(o -> Gamebase.Terms.updateTerms(activity,
                GamebaseUpdateTermsConfiguration.newBuilder(1, "1.0", Collections.emptyList()).build(), o));
        assertNotInitialized(o -> Gamebase.Contact.openContact(activity, o));
        assertNotInitialized(o -> Gamebase.Contact.openContact(activity, contact, o));
        assertNotInitialized(o -> Gamebase.Contact.requestContactURL(o));
        assertNotInitialized(o -> Gamebase.Contact.requestContactURL(contact, o));
        assertNotInitialized(o -> Gamebase.Community.openCommunity(activity,
                CommunityConfiguration.newBuilder().setForcedURL("https://community.example").build(), o));
        // None of the failed calls left a terms view showing.
        assertFalse(Gamebase.Terms.isShowingTermsView());
    }

    /**
     * The raw Outcome type lets one helper serve callbacks of every result type. The suppression
     * covers the unchecked conversion.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void assertNotInitialized(Consumer<Outcome> call) {
        // Declared as AuthToken, but passed raw to calls that expect callbacks of other types.
        Outcome<AuthToken> outcome = new Outcome<>();
        call.accept(outcome);
        assertEquals(1, outcome.failure().getCode());
    }
}
