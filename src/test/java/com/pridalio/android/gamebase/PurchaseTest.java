/*
 * Makes three purchases through the SDK against the IAP server and the test billing client. One is
 * left unpaid while a second, overlapping request is refused, one is a paid consumable with a
 * payload, and one is an unconsumable bought by its sequence number. Shop.product registers each
 * product both on the IAP server and in the billing client's SKU details.
 * BillingClient.Testing.setPurchase decides whether the store flow ends paid. The server's event
 * list for the app key grows across the test, so later checks read it by position.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.IapServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void aPurchaseIsPaidOnlyWhenTheStoreSaysSoAndOneRunsAtATime() throws Exception {
        try (IapServer iap = Shop.open()) {
            // Prices are in micros: 1_990_000 is $1.99, which the receipt later shows as price
            // 1.99.
            Shop.product(iap, "coin", "CONSUMABLE", 1_990_000);
            // The returned sequence is kept so the last purchase can name the product by number
            // instead of by id.
            long sword = Shop.product(iap, "sword", "UNCONSUMABLE", 4_990_000);
            Activity activity = Outcome.activity();
            Outcome.initialize(activity, rule.server);
            String userId = Outcome.guestLogin(activity).getUserId();

            // nothing set: the store ends the flow unpaid; a second purchase meanwhile is refused
            Outcome<PurchasableReceipt> unpaid = new Outcome<>();
            Outcome<PurchasableReceipt> second = new Outcome<>();
            // The second request is made while the first is still running. It gets 4003, and the
            // first gets 4002 once the store ends its flow canceled.
            Gamebase.Purchase.requestPurchase(activity, "coin", unpaid);
            Gamebase.Purchase.requestPurchase(activity, "coin", second);
            assertEquals(4003, second.failure().getCode());
            assertEquals(4002, unpaid.failure().getCode());
            // The unpaid flow leaves three events, which fill indices 0 to 2 of the list.
            assertEquals(Arrays.asList("RESERVED success", "PURCHASING success", "PURCHASED canceled"),
                    iap.events(Shop.APP_KEY));

            // Makes the billing client complete the next purchase of "coin", so this flow ends
            // paid.
            BillingClient.Testing.setPurchase("coin");
            Outcome<PurchasableReceipt> paid = new Outcome<>();
            Gamebase.Purchase.requestPurchase(activity, "coin", "my payload", paid);
            PurchasableReceipt receipt = paid.success();
            assertEquals("coin my payload 1.99 " + userId,
                    receipt.gamebaseProductId + " " + receipt.payload + " " + receipt.price + " " + receipt.userId);
            assertNotNull(receipt.paymentSeq);
            assertNotNull(receipt.purchaseToken);
            // subList(3, 9) skips the unpaid flow's three events. The paid consumable leaves six
            // events, ending with CONSUMED and STATUS_CHANGED.
            assertEquals(Arrays.asList("RESERVED success", "PURCHASING success", "PURCHASED success",
                    "VERIFIED success", "CONSUMED success", "STATUS_CHANGED success"),
                    iap.events(Shop.APP_KEY).subList(3, 9));

            BillingClient.Testing.setPurchase("sword");
            Outcome<PurchasableReceipt> bySeq = new Outcome<>();
            Gamebase.Purchase.requestPurchase(activity, sword, bySeq);
            assertEquals("sword", bySeq.success().marketItemId);
            // The sword's flow starts at index 9 after the coin's six events. Its fifth event is
            // ACKNOWLEDGED, where the consumable's was CONSUMED.
            assertEquals("ACKNOWLEDGED success", iap.events(Shop.APP_KEY).get(13));
        }
    }
}
