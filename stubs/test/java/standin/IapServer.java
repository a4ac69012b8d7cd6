/*
 * Stand-in for the IAP ("mobill") server, not the real service: an HTTP server on 127.0.0.1 (a free
 * port) that keeps, per app key, products with store ids and sequences, reservations, verified
 * purchases with their status, and the purchase event log. It speaks GoogleIapClient's JSON: POST
 * /v1/apps/{appKey}/{api}, answered {"header":{isSuccessful,resultCode,resultMessage},"result":{..}}.
 * Tests add products and purchases made elsewhere; the rest comes from the client's requests.
 */
package standin;

import static standin.GamePlatformServer.string;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public final class IapServer implements AutoCloseable {
    /** resultCode of an unknown product, reservation, purchase or API. */
    private static final int NOT_FOUND = 404;

    private final HttpServer server;
    /** appKey:productId to product. */
    private final Map<String, JsonObject> products = new HashMap<>();
    /** paymentSeq to reservation (the reserve request plus appKey, productType, productSeq). */
    private final Map<String, JsonObject> reservations = new HashMap<>();
    /** Verified purchases (plus appKey, purchaseToken and purchaseStatus). */
    private final List<JsonObject> purchases = new ArrayList<>();
    /** Logged events (plus appKey). */
    private final List<JsonObject> events = new ArrayList<>();
    private long sequence = 1000;

    public IapServer() throws IOException {
        server = PushServer.serve("/v1/apps/", this::handle);
    }

    /** The base URL, for the meta-data com.cynovio.iap.server_url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    /** Registers a product of the app; returns its product sequence. */
    public synchronized String addProduct(String appKey, String productId, String productType, boolean activated) {
        JsonObject product = new JsonObject();
        product.addProperty("productId", productId);
        product.addProperty("productSequence", String.valueOf(++sequence));
        product.addProperty("productType", productType);
        product.addProperty("productTitle", productId);
        product.addProperty("activated", activated);
        products.put(appKey + ":" + productId, product);
        return String.valueOf(sequence);
    }

    /** Reserves a purchase for the user, as the client's reservation does; returns its payment seq. */
    public synchronized String reserve(String appKey, String userId, String storeCode, String productId,
                                       double price, String currency) {
        JsonObject request = new JsonObject();
        request.addProperty("storeCode", storeCode);
        request.addProperty("productId", productId);
        request.addProperty("userId", userId);
        request.addProperty("price", price);
        request.addProperty("priceCurrencyCode", currency);
        return string(reserve(appKey, request), "paymentSeq");
    }

    /** A purchase the user completed elsewhere (another store or device); returns it. */
    public synchronized JsonObject addPurchase(String appKey, String userId, String storeCode, String productId) {
        JsonObject reservation = reservations.get(reserve(appKey, userId, storeCode, productId, 1.0, "USD"));
        JsonObject purchase = purchase(reservation, UUID.randomUUID().toString(), System.currentTimeMillis());
        purchase.addProperty("purchaseStatus", "VERIFY_COMPLETED");
        return purchase;
    }

    /** The app's logged events as "STEP status" (for example "RESERVED success"), in order. */
    public synchronized List<String> events(String appKey) {
        List<String> steps = new ArrayList<>();
        for (JsonObject event : events) {
            if (appKey.equals(string(event, "appKey"))) {
                steps.add(string(event, "stepCode") + " " + string(event, "status"));
            }
        }
        return steps;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 5);
        JsonObject body = JsonParser.parseString(PushServer.read(exchange)).getAsJsonObject();
        body.addProperty("appKey", path[3]);
        JsonObject answer = new JsonObject();
        JsonObject header = PushServer.result(new JsonObject(), 0, "SUCCESS");
        try {
            answer.add("result", answer(path[4], body));
        } catch (GamePlatformServer.Failure failure) {
            PushServer.result(header, failure.code, failure.getMessage());
        }
        answer.add("header", header);
        PushServer.answer(exchange, answer);
    }

    private synchronized JsonObject answer(String api, JsonObject body) {
        String appKey = string(body, "appKey");
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        switch (api) {
            case "products/query":
                products.forEach((key, product) -> {
                    if (key.startsWith(appKey + ":") && (!body.get("activated").getAsBoolean()
                            || product.get("activated").getAsBoolean())) {
                        list.add(product);
                    }
                });
                result.add("products", list);
                return result;
            case "purchases/reserve":
                return reserve(appKey, body);
            case "purchases/verify":
                return verify(body);
            case "purchases/status":
                for (JsonObject purchase : purchases) {
                    if (purchase.get("appKey").equals(body.get("appKey")) && purchase.get("accessToken").equals(body.get("accessToken"))) {
                        if (purchase.get("purchaseStatus").equals(body.get("purchaseStatus"))) {
                            throw new GamePlatformServer.Failure(104, "The status is already changed.");
                        }
                        purchase.add("purchaseStatus", body.get("purchaseStatus"));
                        return result;
                    }
                }
                throw new GamePlatformServer.Failure(NOT_FOUND, "No purchase " + body.get("accessToken"));
            case "purchases/activated":
            case "purchases/consumable":
            case "subscriptions/status":
                // the user's verification-completed purchases, from the asked store unless all are asked for
                JsonElement allStores = body.get("queryAllStores");
                for (JsonObject purchase : purchases) {
                    if (purchase.get("appKey").equals(body.get("appKey")) && purchase.get("userId").equals(body.get("userId"))
                            && "VERIFY_COMPLETED".equals(string(purchase, "purchaseStatus"))
                            && (allStores != null && allStores.getAsBoolean() || purchase.get("storeCode").equals(body.get("storeCode")))
                            && (api.equals(kind(purchase)) || api.equals("purchases/activated") && !kind(purchase).endsWith("consumable"))) {
                        list.add(purchase);
                    }
                }
                result.add(api.startsWith("subscriptions") ? "subscriptions" : "purchases", list);
                return result;
            case "purchases/events":
                events.add(body);
                return result;
            default:
                throw new GamePlatformServer.Failure(NOT_FOUND, "Unknown API: " + api);
        }
    }

    private JsonObject reserve(String appKey, JsonObject request) {
        JsonObject product = products.get(appKey + ":" + string(request, "productId"));
        if (product == null || !product.get("activated").getAsBoolean() || string(request, "userId") == null) {
            throw new GamePlatformServer.Failure(NOT_FOUND, "No activated product or user: " + request);
        }
        JsonObject reservation = request.deepCopy();
        reservation.addProperty("appKey", appKey);
        reservation.add("productType", product.get("productType"));
        reservation.add("productSeq", product.get("productSequence"));
        reservation.addProperty("paymentSeq", String.valueOf(++sequence));
        reservations.put(String.valueOf(sequence), reservation);
        return reservation;
    }

    /**
     * Checks the receipt against its reservation: the product, then the user (its key, or the price
     * and user id of a purchase verified by price); a receipt is verified once.
     */
    private JsonObject verify(JsonObject body) {
        JsonObject reservation = reservations.get(string(body, "paymentSeq"));
        JsonObject receipt = GamePlatformServer.object(body, "receipt");
        JsonElement token = receipt.get("purchaseToken");
        if (reservation == null || !reservation.get("appKey").equals(body.get("appKey"))) {
            throw new GamePlatformServer.Failure(NOT_FOUND, "No reservation " + body.get("paymentSeq"));
        }
        boolean userMatches = body.has("userKey") ? sha256Hex(string(reservation, "userId")).equals(string(body, "userKey"))
                : reservation.get("userId").equals(body.get("userId"))
                && body.get("price").getAsDouble() == reservation.get("price").getAsDouble()
                && body.get("priceCurrencyCode").equals(reservation.get("priceCurrencyCode"));
        if (!userMatches || !receipt.getAsJsonArray("productIds").contains(reservation.get("productId"))
                || token == null || purchases.stream().anyMatch(p -> token.equals(p.get("purchaseToken")))) {
            throw new GamePlatformServer.Failure(PushServer.BAD_REQUEST, "The receipt does not match its reservation.");
        }
        JsonObject original = JsonParser.parseString(string(receipt, "originalJson")).getAsJsonObject();
        JsonObject purchase = purchase(reservation, token.getAsString(), original.get("purchaseTime").getAsLong());
        purchase.add("paymentId", original.get("orderId"));
        purchase.add("originalPaymentId", original.get("orderId"));
        return purchase;
    }

    private JsonObject purchase(JsonObject reservation, String token, long time) {
        JsonObject purchase = reservation.deepCopy();
        purchase.addProperty("purchaseToken", token);
        purchase.addProperty("accessToken", UUID.randomUUID().toString());
        purchase.addProperty("paymentId", "payment-" + string(purchase, "paymentSeq"));
        purchase.addProperty("purchaseTime", time);
        purchase.addProperty("expiryTime", kind(purchase).startsWith("subscriptions") ? time + TimeUnit.DAYS.toMillis(30) : 0);
        purchase.addProperty("purchaseType", "NORMAL");
        purchase.addProperty("statusCode", 0);  // subscriptions last 30 days: none expires during a run
        purchase.addProperty("statusDescription", "ACTIVE");
        purchase.addProperty("purchaseStatus", "VERIFIED");
        purchases.add(purchase);
        return purchase;
    }

    /**
     * The query that lists a purchase: consumables until consumed on the server, subscriptions by
     * status, the other products (and subscriptions) as activated purchases.
     */
    private static String kind(JsonObject purchase) {
        String type = string(purchase, "productType");
        return type.equals("CONSUMABLE") ? "purchases/consumable"
                : type.endsWith("AUTO_RENEWABLE") ? "subscriptions/status" : "purchases/activated";
    }

    /** The user key a purchase carries: the hex SHA-256 digest of the user id. */
    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
