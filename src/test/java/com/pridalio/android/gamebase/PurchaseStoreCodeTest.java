/*
 * Checks how the purchase calls depend on initialize and on the store code. A call made before
 * initialize fails with code 1. After initialize and a guest login the store code is "GG" and the
 * item list comes back. Once the code is set to "AMAZON", both the item list and the subscription
 * status queries fail. Each call reports through an Outcome, and the IAP server opened by Shop
 * stays up for the whole test through try-with-resources.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.IapServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseStoreCodeTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /** The purchase error's code and the IAP result code under it. */
    private static String codes(GamebaseException error) {
        // Casts the cause to GamebaseException, so it only works when the purchase error wraps
        // one. "4201 -2" means outer code 4201 around inner code -2.
        return error.getCode() + " " + ((GamebaseException) error.getCause()).getCode();
    }

    @Test
    public void theStoreCodeChoosesTheStoreAndCallsBeforeInitializeFail() throws Exception {
        try (IapServer iap = Shop.open()) {
            Activity activity = Outcome.activity();
            // No initialize or login has run yet, so the refusal comes from the SDK before any
            // store is involved.
            Outcome<List<PurchasableItem>> early = new Outcome<>();
            Gamebase.Purchase.requestItemListPurchasable(activity, early);
            assertEquals(1, early.failure().getCode());  // NOT_INITIALIZED

            // Initialize and the guest login must both come before the store code is read and
            // items are listed.
            Outcome.initialize(activity, rule.server);
            Outcome.guestLogin(activity);
            assertEquals("GG", Gamebase.Purchase.getStoreCode());
            Outcome<List<PurchasableItem>> google = new Outcome<>();
            Gamebase.Purchase.requestItemListPurchasable(activity, google);
            // No product was added to the IAP server in this test, and the list has size 0.
            assertEquals(0, google.success().size());

            // a store with no module of its own answers not supported (-2)
            Gamebase.Purchase.setStoreCode("AMAZON");
            assertEquals("AMAZON", Gamebase.Purchase.getStoreCode());
            Outcome<List<PurchasableItem>> items = new Outcome<>();
            Gamebase.Purchase.requestItemListPurchasable(activity, items);
            assertEquals("4201 -2", codes(items.failure()));
            Outcome<List<PurchasableSubscriptionStatus>> subscriptions = new Outcome<>();
            // A default-built configuration gets the same "4201 -2" as the item list, so the
            // refusal comes from the store choice and not from the kind of request.
            Gamebase.Purchase.requestSubscriptionsStatus(activity, PurchasableConfiguration.newBuilder().build(), subscriptions);
            assertEquals("4201 -2", codes(subscriptions.failure()));
        }
    }
}
