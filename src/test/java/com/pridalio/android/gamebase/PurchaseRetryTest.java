package com.pridalio.android.gamebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.cynovio.android.iap.google.PurchasePayload;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.IapServer;

@RunWith(RobolectricTestRunner.class)
public class PurchaseRetryTest {
    @Rule
    public final ServerRule rule = new ServerRule();

    @Test
    public void retryFinishesWhatTheStoreStillHoldsAndReportsTheUnconsumedReceipts() throws Exception {
        try (IapServer iap = Shop.open()) {
            Shop.product(iap, "coin", "CONSUMABLE", 1_990_000);
            Activity activity = Outcome.activity();
            Outcome.initialize(activity, rule.server);
            String userId = Outcome.guestLogin(activity).getUserId();
            // a purchase paid in the store whose app stopped before it was verified
            String paymentSeq = iap.reserve(Shop.APP_KEY, userId, "GG", "coin", 1.99, "USD");
            BillingClient.Testing.addOwnedPurchase(new JSONObject().put("orderId", "GPA.1").put("productId", "coin")
                    .put("type", "inapp").put("purchaseToken", "token-1").put("purchaseTime", 1).put("acknowledged", false)
                    .put("obfuscatedProfileId", PurchasePayload.newBuilder().setProductType("CONSUMABLE")
                            .setPaymentSequence(paymentSeq).build().toJsonString()).toString());

            Outcome<PurchasableRetryTransactionResult> retry = new Outcome<>();
            Gamebase.Purchase.requestRetryTransaction(activity, retry);
            PurchasableRetryTransactionResult result = retry.success();
            assertEquals(1, result.successList.size());
            assertEquals(paymentSeq, result.successList.get(0).paymentSeq);
            assertEquals("GPA.1", result.successList.get(0).paymentId);
            assertTrue(result.failList.isEmpty());
            assertTrue(iap.events(Shop.APP_KEY).containsAll(java.util.List.of("REPROCESS start", "CONSUMED success",
                    "STATUS_CHANGED success", "REPROCESS end")));
        }
    }
}
