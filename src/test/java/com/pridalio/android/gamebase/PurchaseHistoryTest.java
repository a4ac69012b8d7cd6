package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.IapServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseHistoryTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    /** The receipts' "marketItemId@storeCode", in the server's order. */
    private static String receipts(Outcome<List<PurchasableReceipt>> outcome) {
        StringBuilder text = new StringBuilder();
        outcome.success().forEach(receipt -> text.append(receipt.marketItemId).append('@').append(receipt.storeCode).append(' '));
        return text.toString().trim();
    }

    @Test
    public void theUsersPurchasesAndSubscriptionsComeFromTheServerForTheStoresAsked() throws Exception {
        try (IapServer iap = Shop.open()) {
            iap.addProduct(Shop.APP_KEY, "coin", "CONSUMABLE", true);
            iap.addProduct(Shop.APP_KEY, "sword", "UNCONSUMABLE", true);
            iap.addProduct(Shop.APP_KEY, "pass", "AUTO_RENEWABLE", true);
            Activity activity = Outcome.activity();
            Outcome.initialize(activity, rule.server);
            String userId = Outcome.guestLogin(activity).getUserId();
            for (String store : new String[]{"GG", "ONESTORE"}) {
                iap.addPurchase(Shop.APP_KEY, userId, store, "coin");
                iap.addPurchase(Shop.APP_KEY, userId, store, "sword");
            }
            iap.addPurchase(Shop.APP_KEY, "someone-else", "GG", "coin");
            String pass = iap.addPurchase(Shop.APP_KEY, userId, "GG", "pass").get("paymentSeq").getAsString();
            PurchasableConfiguration allStores = PurchasableConfiguration.newBuilder().setAllStores(true).build();

            Outcome<List<PurchasableReceipt>> notConsumed = new Outcome<>();
            Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed);
            assertEquals("coin@GG", receipts(notConsumed));
            Outcome<List<PurchasableReceipt>> notConsumedAll = new Outcome<>();
            Gamebase.Purchase.requestItemListOfNotConsumed(activity, allStores, notConsumedAll);
            assertEquals("coin@GG coin@ONESTORE", receipts(notConsumedAll));

            Outcome<List<PurchasableReceipt>> activated = new Outcome<>();
            Gamebase.Purchase.requestActivatedPurchases(activity, activated);
            assertEquals("sword@GG sword@ONESTORE pass@GG", receipts(activated));
            Outcome<List<PurchasableReceipt>> activatedHere = new Outcome<>();
            Gamebase.Purchase.requestActivatedPurchases(activity, PurchasableConfiguration.newBuilder().build(), activatedHere);
            assertEquals("sword@GG pass@GG", receipts(activatedHere));

            Outcome<List<PurchasableSubscriptionStatus>> subscriptions = new Outcome<>();
            Gamebase.Purchase.requestSubscriptionsStatus(activity, allStores, subscriptions);
            List<PurchasableSubscriptionStatus> statuses = subscriptions.success();
            assertEquals(1, statuses.size());
            assertEquals(pass, statuses.get(0).paymentSeq);
            assertEquals("pass", statuses.get(0).marketItemId);
            assertEquals(0, statuses.get(0).statusCode);
            assertEquals("ACTIVE", statuses.get(0).statusDescription);
        }
    }
}
