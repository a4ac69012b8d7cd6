/*
 * Lists the SDK's own IAP error codes and builds IapException values for them. Errors with no
 * detail use two fixed shared instances. The other errors use factories that put the product id,
 * type, operation or wrapped exception into the message. Code 2 has the same value as the store's
 * service-unavailable code, and the others lie between 201 and 208.
 */
package com.cynovio.android.iap;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * The SDK's own IAP errors.
 */
public final class IapExceptions {
    public static final int SERVICE_UNAVAILABLE_CODE = 2;
    public static final int USER_ID_NOT_REGISTERED_CODE = 201;
    public static final int PRODUCT_NOT_ACTIVATED_CODE = 202;
    public static final int PRODUCT_TYPE_NOT_SUPPORTED_CODE = 203;
    public static final int PRODUCT_NOT_FOUND_CODE = 204;
    public static final int JSON_PARSING_ERROR_CODE = 205;
    public static final int NETWORK_ERROR_CODE = 206;
    public static final int INVALID_PURCHASE_CODE = 207;
    public static final int TIMEOUT_CODE = 208;

    /**
     * Built once when the class loads, so every throw of this instance carries the same stack
     * trace, the one captured when the class was initialized.
     */
    public static final IapException USER_ID_NOT_REGISTERED = new IapException(
        new IapResult(USER_ID_NOT_REGISTERED_CODE, "User ID is not registered. Log in before using the purchase service."));

    public static final IapException SERVICE_UNAVAILABLE = new IapException(
        new IapResult(SERVICE_UNAVAILABLE_CODE, "The store service is unavailable (no valid product price)."));

    private IapExceptions() {
    }

    @NonNull
    public static IapException newProductNotActivated(@NonNull String productId) {
        return new IapException(new IapResult(PRODUCT_NOT_ACTIVATED_CODE,
            "The product is not activated: " + productId));
    }

    @NonNull
    public static IapException newProductTypeNotSupported(@NonNull String productType) {
        return new IapException(new IapResult(PRODUCT_TYPE_NOT_SUPPORTED_CODE,
            "The product type is not supported: " + productType));
    }

    @NonNull
    public static IapException newProductNotFound(@NonNull String productId) {
        return new IapException(new IapResult(PRODUCT_NOT_FOUND_CODE,
            "The product does not exist: " + productId));
    }

    @NonNull
    public static IapException newJsonParsingError(@NonNull JSONException e) {
        // Keeps the parse exception as the cause and copies its message, e.g. a message "x" gives
        // "Failed to parse JSON: x" with code 205.
        return new IapException(new IapResult(JSON_PARSING_ERROR_CODE,
            "Failed to parse JSON: " + e.getMessage(), e));
    }

    @NonNull
    public static IapException newNetworkError(@NonNull Exception e) {
        // Any exception type is accepted, and it becomes the cause of the result.
        return new IapException(new IapResult(NETWORK_ERROR_CODE,
            "Failed to reach the IAP server: " + e.getMessage(), e));
    }

    @NonNull
    public static IapException newInvalidPurchase(@NonNull String message) {
        // The caller's message is used as it is, with no fixed prefix.
        return new IapException(new IapResult(INVALID_PURCHASE_CODE, message));
    }

    @NonNull
    public static IapException newTimeout(@NonNull String operation) {
        return new IapException(new IapResult(TIMEOUT_CODE, "The store did not answer in time: " + operation));
    }
}
