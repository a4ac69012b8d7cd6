package com.pridalio.android.gamebase;

import com.android.billingclient.api.BillingClient;
import com.cynovio.android.iap.mobill.MobillConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import standin.IapServer;

/** The purchase tests' shared steps: the IAP stand-in as the app's setting, products in it and in the store. */
final class Shop {
    /** The IAP app key of the stand-in server's launching. */
    static final String APP_KEY = "iap-app-key";

    static IapServer open(String metaDataKey) throws IOException {
        IapServer iap = new IapServer();
        Outcome.setMetaData(metaDataKey, iap.url());
        return iap;
    }

    static IapServer open() throws IOException {
        return open(MobillConfig.META_DATA_SERVER_URL);
    }

    /** An activated product on the IAP server that the store sells for the price (micros, USD); returns its sequence. */
    static long product(IapServer iap, String productId, String productType, long micros) throws JSONException {
        String sequence = iap.addProduct(APP_KEY, productId, productType, true);
        BillingClient.Testing.addSkuDetails(new JSONObject().put("productId", productId)
                .put("type", productType.endsWith("AUTO_RENEWABLE") ? "subs" : "inapp")
                .put("price", "$" + micros / 1e6).put("price_amount_micros", micros)
                .put("price_currency_code", "USD").put("title", productId + " title").toString());
        return Long.parseLong(sequence);
    }
}
