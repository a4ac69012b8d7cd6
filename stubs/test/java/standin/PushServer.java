/*
 * Stand-in for the push server, not the real service: a small HTTP server on this machine
 * (127.0.0.1, a free port) that keeps push tokens per app key, each with the user it is registered
 * for and that user's agreement and device settings. It speaks CynoVioPush's JSON: POST
 * /push/v1/tokens registers (or moves) a token, GET /push/v1/tokens?appKey=..&token=.. answers its
 * registration from what the server holds.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PushServer implements AutoCloseable {
    /** resultCode of a request without a field the server needs. */
    public static final int BAD_REQUEST = 400;
    /** resultCode of a query for a token not registered under the app key. */
    public static final int NOT_FOUND = 404;

    private final HttpServer server;
    /** appKey to token to its registration (the fields CynoVioPush sends, plus registeredDateTime). */
    private final Map<String, Map<String, JsonObject>> tokens = new ConcurrentHashMap<>();

    public PushServer() throws IOException {
        server = serve("/push/v1/tokens", this::tokens);
    }

    /** A started HTTP server on 127.0.0.1 (a free port) that hands the path's requests to the handler. */
    static HttpServer serve(String path, HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, handler);
        server.start();
        return server;
    }

    /** The base URL, for the meta-data com.cynovio.android.push.server_url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void tokens(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject registration = JsonParser.parseString(read(exchange)).getAsJsonObject();
            String appKey = GamePlatformServer.string(registration, "appKey");
            String token = GamePlatformServer.string(registration, "token");
            if (appKey == null || token == null || GamePlatformServer.string(registration, "userId") == null) {
                answer(exchange, result(answer, BAD_REQUEST, "appKey, userId and token are required"));
                return;
            }
            registration.addProperty("registeredDateTime", OffsetDateTime.now().toString());
            tokens.computeIfAbsent(appKey, key -> new ConcurrentHashMap<>()).put(token, registration);
        } else {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int equals = pair.indexOf('=');
                query.put(pair.substring(0, Math.max(equals, 0)),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
            JsonObject registration = tokens.getOrDefault(query.get("appKey"), Map.of()).get(query.get("token"));
            if (registration == null) {
                answer(exchange, result(answer, NOT_FOUND, "The token is not registered under the app key."));
                return;
            }
            answer.add("tokenInfo", registration.deepCopy());
        }
        answer(exchange, result(answer, 0, "SUCCESS"));
    }

    /** Puts the result fields into the answer (isSuccessful when the code is 0). */
    static JsonObject result(JsonObject answer, int code, String message) {
        answer.addProperty("isSuccessful", code == 0);
        answer.addProperty("resultCode", code);
        answer.addProperty("resultMessage", message);
        return answer;
    }

    static String read(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Sends the answer (or one with a result header), with HTTP 400 when the request was refused for bad input. */
    static void answer(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        JsonObject header = answer.has("header") ? answer.getAsJsonObject("header") : answer;
        exchange.sendResponseHeaders(header.get("resultCode").getAsInt() == BAD_REQUEST ? 400 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
