/*
 * Collects, under fixed keys, what an audit entry refers to: a product id, the store purchase's
 * raw JSON, and the toString text of a product, reservation, product details or verified purchase.
 * Each setter writes into one JSONObject through put, and build wraps that object. IapAuditor then
 * reads it through the package-private toJson and nests it under the entry's metadata key.
 */
package com.cynovio.android.iap.google.audit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.Purchase;
import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.iap.IapProductDetails;
import com.cynovio.android.iap.IapPurchase;
import com.cynovio.android.iap.IapReservation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an audit entry is about: a product, a store purchase, a reservation or a verified purchase.
 */
public final class AuditMetadata {
    @NonNull
    private final JSONObject json;

    private AuditMetadata(@NonNull JSONObject json) {
        this.json = json;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    @NonNull
    JSONObject toJson() {
        return json;
    }

    public static final class Builder {
        private final JSONObject json = new JSONObject();

        @NonNull
        public Builder setProductId(@Nullable String productId) {
            return put("productId", productId);
        }

        @NonNull
        public Builder setPurchase(@Nullable Purchase purchase) {
            // The purchase's original JSON is stored as a string value, not as a nested object, so
            // whoever reads the entry must parse it a second time.
            return put("purchase", purchase == null ? null : purchase.getOriginalJson());
        }

        @NonNull
        public Builder setProduct(@Nullable IapProduct product) {
            return put("product", product == null ? null : product.toString());
        }

        @NonNull
        public Builder setReservation(@Nullable IapReservation reservation) {
            return put("reservation", reservation == null ? null : reservation.toString());
        }

        @NonNull
        public Builder setProductDetails(@Nullable IapProductDetails productDetails) {
            return put("productDetails", productDetails == null ? null : productDetails.toString());
        }

        @NonNull
        public Builder setIapPurchase(@Nullable IapPurchase iapPurchase) {
            return put("iapPurchase", iapPurchase == null ? null : iapPurchase.toString());
        }

        /**
         * All setters go through here; because putting a null value removes the key, passing null
         * to a setter clears any earlier value for that field instead of writing an explicit null.
         */
        @NonNull
        private Builder put(@NonNull String key, @Nullable String value) {
            try {
                json.put(key, value);
            } catch (JSONException ignored) {
                // a string value never fails
            }
            return this;
        }

        @NonNull
        public AuditMetadata build() {
            return new AuditMetadata(json);
        }
    }
}
