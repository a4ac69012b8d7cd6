/*
 * Checks the two item lists of a sandbox app. The launching app is marked as sandbox and the IAP
 * server is opened under the sandbox metadata key, so the purchase calls reach it only if the SDK
 * uses the sandbox setting. requestItemListPurchasable returns only the products that are active
 * on the server and known to the store, merged with the store's title, price and currency.
 * requestItemListAtIAPConsole returns every server product, active or not.
 */
package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.cynovio.android.iap.mobill.MobillConfig;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.IapServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseItemListTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void itemListsJoinTheServersProductsWithTheStoresDetails() throws Exception {
        // a sandbox app reaches the IAP server through the sandbox setting
        rule.server.launchingApp().addProperty("typeCode", LaunchingInfo.APP_TYPE_CODE_SANDBOX);
        try (IapServer iap = Shop.open(MobillConfig.META_DATA_SERVER_URL + ".sandbox")) {
            // The returned sequence is what the purchasable item must carry as itemSeq.
            long coin = Shop.product(iap, "coin", "CONSUMABLE", 1_990_000);
            iap.addProduct(Shop.APP_KEY, "gem", "UNCONSUMABLE", true);  // unknown to the store
            // Inactive on the server, so it is left out of the purchasable list but still appears
            // in the console list with isActive false.
            iap.addProduct(Shop.APP_KEY, "old", "CONSUMABLE", false);
            Activity activity = Outcome.activity();
            Outcome.initialize(activity, rule.server);
            Outcome.guestLogin(activity);

            Outcome<List<PurchasableItem>> purchasable = new Outcome<>();
            Gamebase.Purchase.requestItemListPurchasable(activity, purchasable);
            List<PurchasableItem> items = purchasable.success();
            // Only coin remains: gem is unknown to the store and old is inactive.
            assertEquals(1, items.size());
            PurchasableItem item = items.get(0);
            assertEquals(coin, item.itemSeq);
            // The title, price and currency come from the store's details.
            assertEquals("coin title 1.99 USD", item.localizedTitle + " " + item.price + " " + item.currency);

            Outcome<List<PurchasableItem>> console = new Outcome<>();
            Gamebase.Purchase.requestItemListAtIAPConsole(activity, console);
            List<PurchasableItem> all = console.success();
            // All three server products are returned, with coin first.
            assertEquals(3, all.size());
            assertEquals("coin", all.get(0).marketItemId);
            assertFalse(all.stream().filter(i -> i.marketItemId.equals("old")).findFirst().get().isActive);
        }
    }
}
