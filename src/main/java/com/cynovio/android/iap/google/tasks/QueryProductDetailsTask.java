/*
 * Builds the purchasable product list in two passes. The first pass sorts the server's products:
 * inactive or unsupported ones are set aside as invalid, and the rest are grouped by store SKU
 * type. The second pass makes one store query per SKU type and pairs each product with its store
 * details by product id. Products without details or with a non-positive price are marked invalid.
 * Both lists go back in a Result, and the counts are audited.
 */
package com.cynovio.android.iap.google.tasks;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.SkuDetails;
import com.cynovio.android.iap.IapException;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.google.GoogleIapClient;
import com.cynovio.android.iap.google.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Queries the server's product list and the store details of each product. Products that are not
 * activated, of an unsupported type, unknown to the store or without a price are invalid.
 */
public class QueryProductDetailsTask extends BaseGoogleIapTask<QueryProductDetailsTask.Result> {

    /**
     * The purchasable products with their details, and the invalid products.
     */
    public static final class Result {
        @NonNull
        public final List<IapProductDetails> productDetailsList;
        @NonNull
        public final List<IapProduct> invalidProducts;

        Result(@NonNull List<IapProductDetails> productDetailsList, @NonNull List<IapProduct> invalidProducts) {
            this.productDetailsList = productDetailsList;
            this.invalidProducts = invalidProducts;
        }
    }

    public QueryProductDetailsTask(@NonNull GoogleIapClient googleClient, @Nullable UserInfo userInfo) {
        super(googleClient, "QUERY_PRODUCT_DETAILS", userInfo);
    }

    @NonNull
    @Override
    public Result execute() throws IapException {
        List<IapProduct> products = queryProducts();
        List<IapProductDetails> details = new ArrayList<>();
        List<IapProduct> invalid = new ArrayList<>();
        // LinkedHashMap keeps SKU types in the order first seen, so details come out grouped by
        // type, not in server order: server products A (SUBS), B (INAPP), C (SUBS) give details A,
        // C, B.
        Map<String, List<IapProduct>> bySkuType = new LinkedHashMap<>();
        for (IapProduct product : products) {
            // Filtering here keeps unsupported types away from toSkuType, which throws for any
            // type it does not map and would end execute with that exception.
            if (!product.isActivated() || !isSupportedProductType(product.getProductType())) {
                invalid.add(product);
                continue;
            }
            String skuType = GoogleTaskUtils.Converter.toSkuType(product.getProductType());
            List<IapProduct> group = bySkuType.get(skuType);
            if (group == null) {
                group = new ArrayList<>();
                bySkuType.put(skuType, group);
            }
            group.add(product);
        }
        for (Map.Entry<String, List<IapProduct>> entry : bySkuType.entrySet()) {
            List<String> ids = new ArrayList<>();
            for (IapProduct product : entry.getValue()) {
                ids.add(product.getProductId());
            }
            // If the store returns the same SKU twice, the later entry overwrites the earlier one.
            Map<String, SkuDetails> skuById = new HashMap<>();
            for (SkuDetails skuDetails : querySkuDetailsList(entry.getKey(), ids)) {
                skuById.put(skuDetails.getSku(), skuDetails);
            }
            for (IapProduct product : entry.getValue()) {
                SkuDetails skuDetails = skuById.get(product.getProductId());
                // A missing SKU and a price of zero or less both make the product invalid, so a
                // product is only offered with a positive store price.
                if (skuDetails == null || skuDetails.getPriceAmountMicros() <= 0) {
                    invalid.add(product);
                } else {
                    details.add(toProductDetails(product, skuDetails));
                }
            }
        }
        logAudit("QUERY_PRODUCTS_DETAILS", "Queried " + details.size() + " products, " + invalid.size() + " invalid.");
        return new Result(details, invalid);
    }
}
