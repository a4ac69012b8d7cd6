/*
 * Checks the purchase queries against an IAP server and the store's owned-purchase list. Products
 * and purchases are set up for this user and for another user in two stores, plus a GG-only
 * subscription. A store purchase that was paid but never verified is then added.
 * requestRetryTransaction has to finish that purchase before the unconsumed lists are read. The
 * later queries show that the default configuration limits results to GG, the store code in the
 * test configuration, while setAllStores widens them to ONESTORE too, still only for the logged-in
 * user.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.cynovio.android.iap.google.PurchasePayload;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import standin.IapServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /** The receipts' "marketItemId@storeCode", in the server's order. */
    private static String receipts(Outcome<List<PurchasableReceipt>> outcome) {
        // Example: two coin receipts in GG give "coin@GG coin@GG", and an empty list gives "".
        return outcome.success().stream().map(r -> r.marketItemId + "@" + r.storeCode).collect(Collectors.joining(" "));
    }

    @Test
    public void theUsersPurchasesAndSubscriptionsComeFromTheServerForTheStoresAskedAfterUnfinishedOnesAreFinished() throws Exception {
        try (IapServer iap = Shop.open()) {
            Shop.product(iap, "coin", "CONSUMABLE", 1_990_000);
            iap.addProduct(Shop.APP_KEY, "sword", "UNCONSUMABLE", true);
            iap.addProduct(Shop.APP_KEY, "pass", "AUTO_RENEWABLE", true);
            Activity activity = Outcome.activity();
            Outcome.initialize(activity, rule.server);
            String userId = Outcome.guestLogin(activity).getUserId();
            // The same two items go to this user in each store, and a coin to another user that
            // none of the queries below may return.
            for (String store : new String[]{"GG", "ONESTORE"}) {
                iap.addPurchase(Shop.APP_KEY, userId, store, "coin");
                iap.addPurchase(Shop.APP_KEY, userId, store, "sword");
                iap.addPurchase(Shop.APP_KEY, "someone-else", store, "coin");
            }
            // The subscription exists only in GG; its paymentSeq is kept so the status query can
            // be matched against it.
            String pass = iap.addPurchase(Shop.APP_KEY, userId, "GG", "pass").get("paymentSeq").getAsString();
            PurchasableConfiguration allStores = PurchasableConfiguration.newBuilder().setAllStores(true).build();
            // a purchase paid in the store whose app stopped before it was verified
            String paymentSeq = iap.reserve(Shop.APP_KEY, userId, "GG", "coin", 1.99, "USD");
            // acknowledged false, together with the payload's paymentSeq, makes this a purchase
            // the store holds but the server has not finished.
            BillingClient.Testing.addOwnedPurchase(new JSONObject().put("orderId", "GPA.1").put("productId", "coin")
                    .put("type", "inapp").put("purchaseToken", "token-1").put("purchaseTime", 1).put("acknowledged", false)
                    .put("obfuscatedProfileId", PurchasePayload.newBuilder().setProductType("CONSUMABLE")
                            .setPaymentSequence(paymentSeq).build().toJsonString()).toString());

            // retry finishes it, then reports the unconsumed receipts
            Outcome<PurchasableRetryTransactionResult> retry = new Outcome<>();
            Gamebase.Purchase.requestRetryTransaction(activity, retry);
            List<PurchasableReceipt> finished = retry.success().successList;
            // Two receipts come back; index 1 is the purchase just finished, matched by the
            // reserved paymentSeq and the store order ID GPA.1.
            assertEquals(2, finished.size());
            assertEquals(paymentSeq + " GPA.1", finished.get(1).paymentSeq + " " + finished.get(1).paymentId);
            assertTrue(retry.data.failList.isEmpty());
            // containsAll ignores order and any other events, so this only checks that the
            // reprocess steps were logged.
            assertTrue(iap.events(Shop.APP_KEY).containsAll(List.of("REPROCESS start", "CONSUMED success",
                    "STATUS_CHANGED success", "REPROCESS end")));

            Outcome<List<PurchasableReceipt>> notConsumed = new Outcome<>();
            Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed);
            // Default configuration, GG only: the earlier coin plus the one just finished.
            // ONESTORE's coin and the other user's coins are left out.
            assertEquals("coin@GG coin@GG", receipts(notConsumed));
            Outcome<List<PurchasableReceipt>> notConsumedAll = new Outcome<>();
            Gamebase.Purchase.requestItemListOfNotConsumed(activity, allStores, notConsumedAll);
            // All stores adds ONESTORE's coin, listed in the server's order.
            assertEquals("coin@GG coin@ONESTORE coin@GG", receipts(notConsumedAll));

            Outcome<List<PurchasableReceipt>> activated = new Outcome<>();
            Gamebase.Purchase.requestActivatedPurchases(activity, activated);
            // Activated purchases are the unconsumable sword in each store and the GG-only pass;
            // the coins never appear here.
            assertEquals("sword@GG sword@ONESTORE pass@GG", receipts(activated));
            Outcome<List<PurchasableReceipt>> activatedHere = new Outcome<>();
            Gamebase.Purchase.requestActivatedPurchases(activity, PurchasableConfiguration.newBuilder().build(), activatedHere);
            // An empty configuration behaves like the default and returns GG only.
            assertEquals("sword@GG pass@GG", receipts(activatedHere));

            Outcome<List<PurchasableSubscriptionStatus>> subscriptions = new Outcome<>();
            Gamebase.Purchase.requestSubscriptionsStatus(activity, allStores, subscriptions);
            PurchasableSubscriptionStatus status = subscriptions.success().get(0);
            // Only the one subscription, pass, exists for this user.
            assertEquals(1, subscriptions.data.size());
            assertEquals(pass, status.paymentSeq);
            // Expected status: pass, ACTIVE, code 0.
            assertEquals("pass ACTIVE 0", status.marketItemId + " " + status.statusDescription + " " + status.statusCode);
        }
    }
}
