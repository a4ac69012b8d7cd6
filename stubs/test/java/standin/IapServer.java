/*
 * Stand-in for the IAP ("mobill") server, not the real service: a small HTTP server on this machine
 * (127.0.0.1, a free port) that keeps, per app key, products with their store ids and sequences,
 * reservations (payment sequences), verified purchases with their status, and the purchase event
 * log. It speaks GoogleIapClient's JSON: POST /v1/apps/{appKey}/{api}, answered with
 * {"header":{isSuccessful,resultCode,resultMessage},"result":{..}}. Tests set it up with their own
 * calls (products, purchases made elsewhere); everything else comes from the client's requests.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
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
    /** resultCode of a status change to the status the purchase already has. */
    public static final int STATUS_ALREADY_CHANGED = 104;
    /** resultCode of a request naming an unknown product, reservation or purchase. */
    public static final int NOT_FOUND = 404;
    /** resultCode of a receipt that doesn't match its reservation. */
    public static final int INVALID_RECEIPT = 403;

    private final HttpServer server;
    /** appKey:productId to product (productId, productSequence, productType, productTitle, activated). */
    private final Map<String, JsonObject> products = new HashMap<>();
    /** paymentSeq to reservation (the reserve request's fields plus appKey). */
    private final Map<String, JsonObject> reservations = new HashMap<>();
    /** Verified purchases (the purchase fields plus appKey, purchaseToken and purchaseStatus). */
    private final List<JsonObject> purchases = new ArrayList<>();
    /** Every logged event (the request's fields plus appKey). */
    private final List<JsonObject> events = new ArrayList<>();
    private long sequence = 1000;

    public IapServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/apps/", this::handle);
        server.start();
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
        return product.get("productSequence").getAsString();
    }

    /** Reserves a purchase of the product for the user, as a client's reservation does; returns its payment seq. */
    public synchronized String reserve(String appKey, String userId, String storeCode, String productId,
                                       double price, String currency) {
        JsonObject reservation = new JsonObject();
        reservation.addProperty("storeCode", storeCode);
        reservation.addProperty("productId", productId);
        reservation.addProperty("userId", userId);
        reservation.addProperty("price", price);
        reservation.addProperty("priceCurrencyCode", currency);
        return reserve(appKey, reservation).get("paymentSeq").getAsString();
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
            if (appKey.equals(event.get("appKey").getAsString())) {
                steps.add(event.get("stepCode").getAsString() + " " + event.get("status").getAsString());
            }
        }
        return steps;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 5);
        JsonObject body = JsonParser.parseString(PushServer.read(exchange)).getAsJsonObject();
        body.addProperty("appKey", path[3]);
        JsonObject answer = new JsonObject();
        JsonObject header = new JsonObject();
        try {
            answer.add("result", answer(path[4], body));
            PushServer.result(header, 0, "SUCCESS");
        } catch (GamePlatformServer.Failure failure) {
            PushServer.result(header, failure.code, failure.getMessage());
        }
        answer.add("header", header);
        PushServer.answer(exchange, answer);
    }

    private synchronized JsonObject answer(String api, JsonObject body) {
        String appKey = body.get("appKey").getAsString();
        JsonObject result = new JsonObject();
        switch (api) {
            case "products/query":
                JsonArray list = new JsonArray();
                for (Map.Entry<String, JsonObject> product : products.entrySet()) {
                    if (product.getKey().startsWith(appKey + ":") && (!body.get("activated").getAsBoolean()
                            || product.getValue().get("activated").getAsBoolean())) {
                        list.add(product.getValue());
                    }
                }
                result.add("products", list);
                return result;
            case "purchases/reserve":
                if (GamePlatformServer.string(body, "userId") == null) {
                    throw new GamePlatformServer.Failure(PushServer.BAD_REQUEST, "userId is required");
                }
                JsonObject reservation = reserve(appKey, body);
                for (String key : new String[]{"paymentSeq", "productId", "productType"}) {
                    result.add(key, reservation.get(key));
                }
                return result;
            case "purchases/verify":
                return verify(body);
            case "purchases/status":
                JsonObject purchase = find(appKey, "accessToken", GamePlatformServer.string(body, "accessToken"));
                if (body.get("purchaseStatus").equals(purchase.get("purchaseStatus"))) {
                    throw new GamePlatformServer.Failure(STATUS_ALREADY_CHANGED, "The status is already changed.");
                }
                purchase.add("purchaseStatus", body.get("purchaseStatus"));
                return result;
            case "purchases/activated":
            case "purchases/consumable":
            case "subscriptions/status":
                JsonArray found = new JsonArray();
                for (JsonObject item : purchases) {
                    boolean expired = item.get("expiryTime").getAsLong() != 0
                            && item.get("expiryTime").getAsLong() < System.currentTimeMillis();
                    item.addProperty("statusCode", expired ? 13 : 0);
                    item.addProperty("statusDescription", expired ? "EXPIRED" : "ACTIVE");
                    if (owned(item, body, expired) && (api.equals(kind(item))
                            || api.equals("purchases/activated") && !kind(item).endsWith("consumable"))) {
                        found.add(item);
                    }
                }
                result.add(api.startsWith("subscriptions") ? "subscriptions" : "purchases", found);
                return result;
            case "purchases/events":
                events.add(body);
                return result;
            default:
                throw new GamePlatformServer.Failure(NOT_FOUND, "Unknown API: " + api);
        }
    }

    private JsonObject reserve(String appKey, JsonObject request) {
        JsonObject product = products.get(appKey + ":" + GamePlatformServer.string(request, "productId"));
        if (product == null || !product.get("activated").getAsBoolean()) {
            throw new GamePlatformServer.Failure(NOT_FOUND, "No activated product " + request.get("productId"));
        }
        JsonObject reservation = request.deepCopy();
        reservation.addProperty("appKey", appKey);
        reservation.add("productType", product.get("productType"));
        reservation.add("productSeq", product.get("productSequence"));
        reservation.addProperty("paymentSeq", String.valueOf(++sequence));
        reservations.put(reservation.get("paymentSeq").getAsString(), reservation);
        return reservation;
    }

    /**
     * Checks the receipt against its reservation: the product, then the user (its key, or the price
     * and user id of a purchase verified by price); a receipt is verified once.
     */
    private JsonObject verify(JsonObject body) {
        JsonObject reservation = reservations.get(GamePlatformServer.string(body, "paymentSeq"));
        JsonObject receipt = GamePlatformServer.object(body, "receipt");
        String token = GamePlatformServer.string(receipt, "purchaseToken");
        if (reservation == null || !reservation.get("appKey").equals(body.get("appKey"))) {
            throw new GamePlatformServer.Failure(NOT_FOUND, "No reservation " + body.get("paymentSeq"));
        }
        String userId = reservation.get("userId").getAsString();
        boolean userMatches = body.has("userKey") ? sha256Hex(userId).equals(GamePlatformServer.string(body, "userKey"))
                : userId.equals(GamePlatformServer.string(body, "userId"))
                && body.get("price").getAsDouble() == reservation.get("price").getAsDouble()
                && body.get("priceCurrencyCode").equals(reservation.get("priceCurrencyCode"));
        if (!userMatches || !receipt.getAsJsonArray("productIds").contains(reservation.get("productId"))
                || token == null || purchases.stream().anyMatch(p -> token.equals(p.get("purchaseToken").getAsString()))) {
            throw new GamePlatformServer.Failure(INVALID_RECEIPT, "The receipt does not match its reservation.");
        }
        JsonObject original = JsonParser.parseString(receipt.get("originalJson").getAsString()).getAsJsonObject();
        JsonObject purchase = purchase(reservation, token, original.get("purchaseTime").getAsLong());
        purchase.add("paymentId", original.get("orderId"));
        purchase.add("originalPaymentId", original.get("orderId"));
        return purchase;
    }

    private JsonObject purchase(JsonObject reservation, String token, long time) {
        JsonObject purchase = new JsonObject();
        for (String key : new String[]{"appKey", "storeCode", "productId", "productSeq", "productType", "price",
                "priceCurrencyCode", "paymentSeq", "userId", "developerPayload", "extras"}) {
            if (reservation.has(key)) {
                purchase.add(key, reservation.get(key));
            }
        }
        purchase.addProperty("purchaseToken", token);
        purchase.addProperty("accessToken", UUID.randomUUID().toString());
        purchase.addProperty("paymentId", "payment-" + purchase.get("paymentSeq").getAsString());
        purchase.addProperty("purchaseTime", time);
        purchase.addProperty("expiryTime", kind(purchase).startsWith("subscriptions") ? time + TimeUnit.DAYS.toMillis(30) : 0);
        purchase.addProperty("purchaseType", "NORMAL");
        purchase.addProperty("purchaseStatus", "VERIFIED");
        purchases.add(purchase);
        return purchase;
    }

    /**
     * A verification-completed purchase of the app and user, from the asked store unless all
     * stores are asked for; an expired one only when expired ones are asked for.
     */
    private static boolean owned(JsonObject purchase, JsonObject query, boolean expired) {
        JsonElement allStores = query.get("queryAllStores");
        JsonElement withExpired = query.get("includeExpiredSubscriptions");
        return purchase.get("appKey").equals(query.get("appKey")) && purchase.get("userId").equals(query.get("userId"))
                && "VERIFY_COMPLETED".equals(purchase.get("purchaseStatus").getAsString())
                && (allStores != null && allStores.getAsBoolean() || purchase.get("storeCode").equals(query.get("storeCode")))
                && (!expired || withExpired != null && withExpired.getAsBoolean());
    }

    /**
     * The query that lists a purchase: consumables until consumed on the server, subscriptions by
     * status, the other products (and subscriptions) as activated purchases.
     */
    private static String kind(JsonObject purchase) {
        String type = purchase.get("productType").getAsString();
        return type.equals("CONSUMABLE") ? "purchases/consumable"
                : type.endsWith("AUTO_RENEWABLE") ? "subscriptions/status" : "purchases/activated";
    }

    private JsonObject find(String appKey, String key, String value) {
        for (JsonObject purchase : purchases) {
            if (purchase.get("appKey").getAsString().equals(appKey) && purchase.get(key).getAsString().equals(value)) {
                return purchase;
            }
        }
        throw new GamePlatformServer.Failure(NOT_FOUND, "No purchase with " + key + " " + value);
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
