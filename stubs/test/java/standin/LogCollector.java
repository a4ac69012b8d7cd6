/*
 * Stand-in for the log collector, not the real service: a small HTTP server on this machine
 * (127.0.0.1, a free port) that takes the log and crash entries CynoVioLogger POSTs to /logs as
 * JSON, keeps them per app key, and answers each with CynoVioLogger's result fields. A test's own
 * call (reject) makes it refuse the entries that follow, with the refused entry's id in the extras.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LogCollector implements AutoCloseable {
    private final HttpServer server;
    /** appKey to the entries accepted, in order. */
    private final Map<String, List<JsonObject>> entries = new ConcurrentHashMap<>();
    private volatile int rejectCode;
    private volatile String rejectMessage;

    public LogCollector() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logs", this::logs);
        server.start();
    }

    /** The base URL, for the meta-data com.cynovio.android.logger.collector_url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The entries accepted under the app key. */
    public List<JsonObject> entries(String appKey) {
        return new ArrayList<>(entries.getOrDefault(appKey, List.of()));
    }

    /** Refuses the entries that follow with this code and message; code 0 accepts them again. */
    public void reject(int code, String message) {
        rejectCode = code;
        rejectMessage = message;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void logs(HttpExchange exchange) throws IOException {
        JsonObject entry = JsonParser.parseString(PushServer.read(exchange)).getAsJsonObject();
        String appKey = GamePlatformServer.string(entry, "appKey");
        JsonObject answer = new JsonObject();
        if (appKey == null || GamePlatformServer.string(entry, "logLevel") == null) {
            PushServer.answer(exchange, PushServer.result(answer, PushServer.BAD_REQUEST, "appKey and logLevel are required"));
            return;
        }
        int code = rejectCode;
        if (code != 0) {
            JsonObject extras = new JsonObject();
            extras.add("transactionId", entry.get("transactionId"));
            answer.add("extras", extras);
            PushServer.answer(exchange, PushServer.result(answer, code, rejectMessage));
            return;
        }
        entries.computeIfAbsent(appKey, key -> new CopyOnWriteArrayList<>()).add(entry);
        PushServer.answer(exchange, PushServer.result(answer, 0, "SUCCESS"));
    }
}
