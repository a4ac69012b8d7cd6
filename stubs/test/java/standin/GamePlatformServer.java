/*
 * Stand-in for the game-platform server, not the real service: a small web-socket server on this
 * machine (127.0.0.1, a free port; OkHttp's MockWebServer, whose sockets put each reply on the wire
 * when it is sent) that speaks the JSON frames ApiRequest / ApiResponse define and
 * answers from the state it keeps in memory (launching settings, users, identities, tokens, sessions,
 * bans, temporary withdrawals, transfer accounts, image notices, terms and agreements). Tests and the
 * example start it and change its state with their own calls (setLaunchingStatus, launchingApp,
 * endSession, kickout, ban, setImageNotices, setTerms).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import mockwebserver3.Dispatcher;
import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;
import mockwebserver3.RecordedRequest;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class GamePlatformServer extends WebSocketListener {
    /** resultCode of a request whose token the server doesn't hold (or no longer holds). */
    public static final int INVALID_TOKEN = -4010;
    /** resultCode of a request the server has no handler for, or whose input it refuses. */
    public static final int BAD_REQUEST = -4000;
    /** resultCode of a login to a banned user (the failure body carries "ban"). */
    public static final int BANNED = -4030;
    /** resultCode of a request for something the server doesn't hold (a mapping, a transfer account). */
    public static final int NOT_FOUND = -4040;
    /** resultCode of a mapping of an identity another user holds (the body carries "forcingMappingTicket"). */
    public static final int MAPPED_TO_OTHER_USER = -4090;
    /** resultCode of a mapping of an IdP the user already has, or a second transfer account. */
    public static final int ALREADY_EXISTS = -4091;

    /** One request: its header, parameters and payload, and the socket it came on. */
    public static final class Call {
        public final WebSocket socket;
        public final JsonObject header;
        public final JsonObject parameters;
        public final JsonObject payload;

        Call(WebSocket socket, JsonObject request) {
            this.socket = socket;
            this.header = object(request, "header");
            this.parameters = object(request, "parameters");
            this.payload = object(request, "payload");
        }

        public String parameter(String key) {
            JsonElement value = parameters.get(key);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }
    }

    /** A refused request: the header gets isSuccessful false with this code and message. */
    public static final class Failure extends RuntimeException {
        final int code;
        final JsonObject body;

        public Failure(int code, String message) {
            this(code, message, new JsonObject());
        }

        public Failure(int code, String message, JsonObject body) {
            super(message);
            this.code = code;
            this.body = body;
        }
    }

    /**
     * Answers one request with a body (the top-level keys beside the header), or throws a Failure;
     * null leaves the request unanswered.
     */
    public interface Handler {
        JsonObject handle(Call call);
    }

    /** A user the server made for an identity. */
    public static final class User {
        public final String userId;
        /** idPCode to the identity's key, in mapping order. */
        public final Map<String, String> authKeys = new LinkedHashMap<>();

        User(String userId) {
            this.userId = userId;
        }
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final List<String> received = new ArrayList<>();
    private final Map<String, Call> lastCalls = new ConcurrentHashMap<>();
    private final MockWebServer web = new MockWebServer();
    private final int port = freePort();
    private final Collection<WebSocket> connections = ConcurrentHashMap.newKeySet();
    private volatile boolean stopped;

    private final JsonObject status = new JsonObject();
    private final JsonObject app = new JsonObject();
    private final JsonObject appKeys = new JsonObject();

    private final Map<String, User> users = new ConcurrentHashMap<>();
    /** "idPCode:authKey" to userId. */
    private final Map<String, String> identities = new ConcurrentHashMap<>();
    /** access token to userId. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** socket to the userId whose token it last sent. */
    private final Map<WebSocket, String> sessions = new ConcurrentHashMap<>();
    /** userId to its ban. */
    private final Map<String, JsonObject> bans = new ConcurrentHashMap<>();
    /** userId to the end of its grace period (epoch ms). */
    private final Map<String, Long> withdrawals = new ConcurrentHashMap<>();
    /** userId to its transfer account {account{id,password},condition{..}}. */
    private final Map<String, JsonObject> transferAccounts = new ConcurrentHashMap<>();
    /** "idPCode:authKey" to the key that maps that identity to another user by force. */
    private final Map<String, String> forcingKeys = new ConcurrentHashMap<>();

    public GamePlatformServer() {
        MockResponse upgrade = new MockResponse.Builder().webSocketUpgrade(this).build();
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return upgrade;
            }
        });
        status.addProperty("code", 200);
        status.addProperty("message", "In service");
        app.addProperty("typeCode", "REAL");
        JsonObject idP = new JsonObject();
        for (String name : new String[]{"guest", "google", "facebook", "appleid"}) {
            JsonObject settings = new JsonObject();
            // Client ids are built from the IdP name, and additional is left empty, unlike the
            // real service, which returns the ids configured for the app.
            settings.addProperty("clientId", name + "-client-id");
            settings.add("additional", new JsonObject());
            idP.add(name, settings);
        }
        app.add("idP", idP);
        JsonObject customerService = new JsonObject();
        customerService.addProperty("type", "GAMEBASE");
        customerService.addProperty("url", webBase() + "/cs");
        app.add("customerService", customerService);
        JsonObject termsService = new JsonObject();
        termsService.addProperty("showTermsFlag", true);
        termsService.addProperty("termsUrl", webBase() + "/terms");
        app.add("termsService", termsService);
        JsonObject loginUrls = new JsonObject();
        loginUrls.addProperty("gamebaseUrl", webBase() + "/login");
        app.add("loginUrls", loginUrls);
        for (String product : new String[]{"tcLaunching", "gamebase", "iap", "push"}) {
            JsonObject key = new JsonObject();
            // App keys are likewise built from the product name rather than issued for the app.
            key.addProperty("appKey", product + "-app-key");
            appKeys.add(product, key);
        }
        handle("launching", "getLaunchingInfo", this::launchingInfo);
        handle("presence", "heartbeat", call -> {
            userOf(call);
            return new JsonObject();
        });
        handle("report", "internalReport", call -> new JsonObject());
        handle("gateway", "idPLogin", this::idPLogin);
        handleAccounts();
        handleAnalytics();
        handleNoticesAndTerms();
    }

    /** Starts a server and waits until it listens (its address: {@link #url()}). */
    public static GamePlatformServer launch() throws IOException {
        GamePlatformServer server = new GamePlatformServer();
        server.web.start(InetAddress.getByName("127.0.0.1"), server.port);
        return server;
    }

    /** Closes every link and stops listening. */
    public void stop() {
        stopped = true;
        web.close();
    }

    /** The links open now. */
    public Collection<WebSocket> getConnections() {
        return connections;
    }

    public String url() {
        return "ws://127.0.0.1:" + port;
    }

    /** The URL base of the pages the server's settings point at (the web views load nothing under test). */
    public String webBase() {
        return "http://127.0.0.1:" + port;
    }

    public void handle(String category, String apiId, Handler handler) {
        handlers.put(category + "/" + apiId, handler);
    }

    public synchronized void setLaunchingStatus(int code, String message) {
        status.addProperty("code", code);
        status.addProperty("message", message);
    }

    /** The launching's "app" object (typeCode, idP, customerService, termsService, ...), to edit. */
    public JsonObject launchingApp() {
        return app;
    }

    /** "category/apiId" of each request received, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The last request received for "category/apiId", or null. */
    public Call lastCall(String api) {
        return lastCalls.get(api);
    }

    /** Ends the user's tokens: later requests with them are refused with INVALID_TOKEN. */
    public void endSession(String userId) {
        tokens.values().removeIf(userId::equals);
    }

    /** Ends the user's session and pushes "appKickout" to each socket the user is connected on. */
    public void kickout(String userId, String message) {
        endSession(userId);
        JsonObject push = new JsonObject();
        push.addProperty("pushId", "appKickout");
        push.addProperty("pushEventName", "appKickout");
        push.addProperty("type", "kickout");
        push.addProperty("queueName", "gamebase");
        push.addProperty("message", true);
        push.addProperty("isDurable", false);
        push.addProperty("userData", message);
        push.addProperty("platform", "AOS");
        JsonObject frame = new JsonObject();
        frame.add("header", push);
        for (Map.Entry<WebSocket, String> session : sessions.entrySet()) {
            if (session.getValue().equals(userId)) {
                session.getKey().send(frame.toString());
            }
        }
    }

    private synchronized JsonObject launchingInfo(Call call) {
        JsonObject launching = new JsonObject();
        launching.add("status", status.deepCopy());
        JsonObject appCopy = app.deepCopy();
        JsonObject accessInfo = new JsonObject();
        accessInfo.addProperty("serverAddress", url());
        appCopy.add("accessInfo", accessInfo);
        JsonObject language = new JsonObject();
        language.addProperty("deviceLanguage", call.parameter("deviceLanguage"));
        language.addProperty("defaultLanguage", "en");
        appCopy.add("language", language);
        launching.add("app", appCopy);
        JsonObject body = new JsonObject();
        body.add("launching", launching);
        body.add("tcProduct", appKeys.deepCopy());
        JsonArray tcIap = new JsonArray();
        JsonObject store = new JsonObject();
        store.addProperty("id", "iap-" + call.parameter("appId"));
        // One store is always listed, Google Play with code GG, its ids made from the request's
        // appId, whatever stores a real app has registered.
        store.addProperty("name", "Google Play");
        store.addProperty("storeCode", "GG");
        store.addProperty("storeAppId", "iap-app-" + call.parameter("appId"));
        tcIap.add(store);
        body.add("tcIap", tcIap);
        return body;
    }

    /**
     * Any idPCode with any non-empty token logs in, and a new user is made the first time that
     * pair is seen; nothing here checks the token with the identity provider, unlike a real login.
     */
    private JsonObject idPLogin(Call call) {
        String identity = identity(call);
        String userId = identities.get(identity);
        if (userId == null) {
            User user = new User(randomId(20));
            users.put(user.userId, user);
            map(user, identity);
            userId = user.userId;
        }
        return loginBody(call, users.get(userId), identity.split(":", 2)[0]);
    }

    /** Bans the user: its logins fail with BANNED and the ban. */
    public void ban(String userId, String message) {
        JsonObject ban = new JsonObject();
        ban.addProperty("userId", userId);
        // Every ban here is TEMPORARY and ends one day after it is made; the real service also has
        // permanent bans.
        ban.addProperty("banType", "TEMPORARY");
        ban.addProperty("beginDate", System.currentTimeMillis());
        ban.addProperty("endDate", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));
        ban.addProperty("message", message);
        ban.addProperty("csUrl", webBase() + "/cs");
        bans.put(userId, ban);
        endSession(userId);
    }

    /** The mapped IdPs of the user, in mapping order ("idPCode" list). */
    public List<String> mappings(String userId) {
        User user = users.get(userId);
        return user == null ? null : new ArrayList<>(user.authKeys.keySet());
    }

    private void handleAccounts() {
        handle("gateway", "tokenLogin", call -> {
            JsonObject tokenInfo = object(call.payload, "tokenInfo");
            String userId = tokens.get(String.valueOf(string(tokenInfo, "accessToken")));
            if (userId == null || !users.containsKey(userId)) {
                throw new Failure(INVALID_TOKEN, "The access token is not valid.");
            }
            return loginBody(call, users.get(userId), string(tokenInfo, "idPCode"));
        });
        handle("gateway", "addMapping", call -> {
            User user = userOf(call);
            String identity = identity(call);
            String idPCode = identity.split(":", 2)[0];
            String owner = identities.get(identity);
            if (owner != null && !owner.equals(user.userId)) {
                String key = call.parameter("forcingMappingKey");
                if (key == null || !key.equals(forcingKeys.get(identity))) {
                    JsonObject ticket = new JsonObject();
                    ticket.addProperty("idPCode", idPCode);
                    ticket.addProperty("forcingMappingKey", forcingKeys.computeIfAbsent(identity, k -> randomId(16)));
                    ticket.addProperty("accessToken", newToken(owner));
                    JsonObject body = new JsonObject();
                    body.add("forcingMappingTicket", ticket);
                    throw new Failure(MAPPED_TO_OTHER_USER, "The identity belongs to another user.", body);
                }
                unmap(users.get(owner), idPCode);
            } else if (user.authKeys.containsKey(idPCode)) {
                throw new Failure(ALREADY_EXISTS, "The user already has a mapping to " + idPCode);
            }
            map(user, identity);
            return loginBody(call, user, idPCode);
        });
        handle("gateway", "removeMapping", call -> {
            User user = userOf(call);
            if (!unmap(user, call.parameter("idPCode"))) {
                throw new Failure(NOT_FOUND, "No mapping to " + call.parameter("idPCode"));
            }
            return new JsonObject();
        });
        handle("gateway", "logout", call -> {
            userOf(call);
            tokens.remove(string(call.header, "accessToken"));
            return new JsonObject();
        });
        handle("gateway", "withdraw", call -> {
            User user = userOf(call);
            users.remove(user.userId);
            identities.values().removeIf(user.userId::equals);
            transferAccounts.remove(user.userId);
            withdrawals.remove(user.userId);
            endSession(user.userId);
            return new JsonObject();
        });
        handle("gateway", "requestTemporaryWithdrawal", call -> {
            User user = userOf(call);
            long gracePeriodDate = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(7);
            withdrawals.put(user.userId, gracePeriodDate);
            JsonObject body = new JsonObject();
            body.addProperty("gracePeriodDate", gracePeriodDate);
            return body;
        });
        handle("gateway", "cancelTemporaryWithdrawal", call -> {
            if (withdrawals.remove(userOf(call).userId) == null) {
                throw new Failure(NOT_FOUND, "No temporary withdrawal to cancel.");
            }
            return new JsonObject();
        });
        handle("gateway", "getTransferAccount", call -> {
            JsonObject transferAccount = transferAccounts.get(userOf(call).userId);
            if (transferAccount == null) {
                throw new Failure(NOT_FOUND, "No transfer account was issued.");
            }
            return transferAccount.deepCopy();
        });
        handle("gateway", "issueTransferAccount", call -> {
            User user = userOf(call);
            if (transferAccounts.containsKey(user.userId)) {
                throw new Failure(ALREADY_EXISTS, "A transfer account was issued already.");
            }
            return transferAccount(user.userId, randomId(8), randomId(8));
        });
        handle("gateway", "renewTransferAccount", call -> {
            User user = userOf(call);
            JsonObject old = transferAccounts.get(user.userId);
            if (old == null) {
                throw new Failure(NOT_FOUND, "No transfer account was issued.");
            }
            JsonObject account = object(old, "account");
            JsonObject given = object(call.payload, "account");
            boolean manual = "MANUAL".equals(call.parameter("renewalModeType"));
            String target = String.valueOf(call.parameter("renewalTargetType"));
            String id = string(account, "id");
            String password = string(account, "password");
            if (target.startsWith("ID")) {
                id = manual ? string(given, "id") : randomId(8);
            }
            if (target.endsWith("PASSWORD")) {
                password = manual ? string(given, "password") : randomId(8);
            }
            if (id == null || password == null) {
                throw new Failure(BAD_REQUEST, "MANUAL renewal needs the account's " + target);
            }
            return transferAccount(user.userId, id, password);
        });
        handle("gateway", "transferAccountWithIdPLogin", call -> {
            JsonObject given = object(call.payload, "account");
            String identity = identity(call);
            for (Map.Entry<String, JsonObject> entry : transferAccounts.entrySet()) {
                JsonObject account = object(entry.getValue(), "account");
                if (account.equals(given)) {
                    User user = users.get(entry.getKey());
                    String idPCode = identity.split(":", 2)[0];
                    String previous = identities.get(identity);
                    if (previous != null) {
                        unmap(users.get(previous), idPCode);
                    }
                    unmap(user, idPCode);
                    map(user, identity);
                    return loginBody(call, user, idPCode);
                }
            }
            throw new Failure(NOT_FOUND, "No transfer account with this id and password.");
        });
    }

    private JsonObject transferAccount(String userId, String id, String password) {
        JsonObject account = new JsonObject();
        account.addProperty("id", id);
        account.addProperty("password", password);
        JsonObject condition = new JsonObject();
        condition.addProperty("transferAccountType", "ID_PASSWORD");
        condition.addProperty("expirationType", "NO_EXPIRE");
        condition.addProperty("expirationDate", 0);
        JsonObject transferAccount = new JsonObject();
        transferAccount.add("account", account);
        transferAccount.add("condition", condition);
        transferAccounts.put(userId, transferAccount);
        return transferAccount.deepCopy();
    }

    /** "idPCode:authKey" of the request's idPInfo (its access token, authorization code or session). */
    private static String identity(Call call) {
        JsonObject idPInfo = object(call.payload, "idPInfo");
        String idPCode = string(idPInfo, "idPCode");
        String authKey = firstOf(idPInfo, "accessToken", "authorizationCode", "session");
        if (idPCode == null || authKey == null) {
            throw new Failure(BAD_REQUEST, "idPInfo needs idPCode and a token");
        }
        return idPCode + ":" + authKey;
    }

    private void map(User user, String identity) {
        String[] parts = identity.split(":", 2);
        user.authKeys.put(parts[0], parts[1]);
        identities.put(identity, user.userId);
    }

    private boolean unmap(User user, String idPCode) {
        String authKey = user.authKeys.remove(idPCode);
        if (authKey != null) {
            identities.remove(idPCode + ":" + authKey);
        }
        return authKey != null;
    }

    private String newToken(String userId) {
        String accessToken = UUID.randomUUID().toString();
        tokens.put(accessToken, userId);
        return accessToken;
    }

    private static String randomId(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length).toUpperCase();
    }

    /**
     * The login answer: a new token for the user, the member with its mappings and any temporary
     * withdrawal; a banned user's login fails with the ban.
     */
    JsonObject loginBody(Call call, User user, String idPCode) {
        JsonObject body = new JsonObject();
        if (bans.containsKey(user.userId)) {
            body.add("ban", bans.get(user.userId).deepCopy());
            throw new Failure(BANNED, "The user is banned.", body);
        }
        sessions.put(call.socket, user.userId);
        JsonObject token = new JsonObject();
        token.addProperty("accessToken", newToken(user.userId));
        token.addProperty("sourceIdPCode", idPCode);
        JsonObject member = new JsonObject();
        member.addProperty("userId", user.userId);
        member.addProperty("appId", string(call.header, "appId"));
        member.addProperty("valid", "Y");
        JsonArray authList = new JsonArray();
        for (Map.Entry<String, String> auth : user.authKeys.entrySet()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("userId", user.userId);
            entry.addProperty("idPCode", auth.getKey());
            entry.addProperty("authKey", auth.getValue());
            authList.add(entry);
        }
        member.add("authList", authList);
        body.add("token", token);
        body.add("member", member);
        if (withdrawals.containsKey(user.userId)) {
            JsonObject temporaryWithdrawal = new JsonObject();
            temporaryWithdrawal.addProperty("gracePeriodDate", withdrawals.get(user.userId));
            body.add("temporaryWithdrawal", temporaryWithdrawal);
        }
        return body;
    }

    /** The user the request's token belongs to; refuses an unknown or ended token. */
    User userOf(Call call) {
        String token = string(call.header, "accessToken");
        String userId = token == null ? null : tokens.get(token);
        if (userId == null || !users.containsKey(userId)) {
            throw new Failure(INVALID_TOKEN, "The access token is not valid.");
        }
        sessions.put(call.socket, userId);
        return users.get(userId);
    }

    /** userId to what its analytics calls stored: "gameUserData" (the last one set) and "levelUps". */
    private final Map<String, JsonObject> analytics = new ConcurrentHashMap<>();

    /** Analytics: the game user data and level-ups GamebaseAnalytics sends for the token's user. */
    private void handleAnalytics() {
        handle("analytics", "setGameUserData", call -> storeAnalytics(call, "gameUserData"));
        handle("analytics", "traceLevelUp", call -> storeAnalytics(call, "levelUps"));
    }

    private JsonObject storeAnalytics(Call call, String key) {
        String userId = userOf(call).userId;
        if (!userId.equals(call.parameter("userId")) || !call.payload.has("userLevel")) {
            throw new Failure(BAD_REQUEST, "userId must be the token's user, and userLevel is required");
        }
        JsonObject stored = analytics.computeIfAbsent(userId, id -> new JsonObject());
        synchronized (stored) {
            if (key.equals("levelUps")) {
                if (!stored.has(key)) {
                    stored.add(key, new JsonArray());
                }
                stored.getAsJsonArray(key).add(call.payload.deepCopy());
            } else {
                stored.add(key, call.payload.deepCopy());
            }
            return stored.deepCopy();
        }
    }

    /** What the user's analytics calls stored (empty when none came). */
    public JsonObject analytics(String userId) {
        JsonObject stored = analytics.getOrDefault(userId, new JsonObject());
        synchronized (stored) {
            return stored.deepCopy();
        }
    }

    /** The image notices getImageNotices answers with: type, address and pageList (set by setImageNotices). */
    private volatile JsonObject imageNotices = new JsonObject();
    /** The terms queryTerms answers with: termsSeq, termsVersion, contents (set by setTerms). */
    private volatile JsonObject terms = new JsonObject();
    /** userId to termsContentSeq to agreed, as updateTerms sent them. */
    private final Map<String, Map<Integer, Boolean>> agreements = new ConcurrentHashMap<>();

    /** Image notices (launching/getImageNotices) and terms (tos/queryTerms, tos/updateTerms). */
    private void handleNoticesAndTerms() {
        handle("launching", "getImageNotices", call -> {
            JsonObject info = imageNotices.deepCopy();
            info.addProperty("hasImageNotice", info.has("pageList") && info.getAsJsonArray("pageList").size() > 0);
            return info;
        });
        handle("tos", "queryTerms", call -> {
            JsonObject result = terms.deepCopy();
            Map<Integer, Boolean> agreed = agreements.getOrDefault(String.valueOf(call.parameter("userId")), Map.of());
            for (JsonElement content : result.has("contents") ? result.getAsJsonArray("contents") : new JsonArray()) {
                int seq = content.getAsJsonObject().get("termsContentSeq").getAsInt();
                content.getAsJsonObject().addProperty("agreed", agreed.getOrDefault(seq, false));
            }
            return result;
        });
        handle("tos", "updateTerms", call -> {
            User user = userOf(call);
            if (!user.userId.equals(call.parameter("userId")) || !terms.has("termsSeq")
                    || terms.get("termsSeq").getAsInt() != Integer.parseInt(call.parameter("termsSeq"))) {
                throw new Failure(BAD_REQUEST, "userId must be the token's user, and termsSeq the current terms'");
            }
            Map<Integer, Boolean> agreed = agreements.computeIfAbsent(user.userId, id -> new ConcurrentHashMap<>());
            for (JsonElement content : call.payload.getAsJsonArray("contents")) {
                JsonObject item = content.getAsJsonObject();
                agreed.put(item.get("termsContentSeq").getAsInt(), item.get("agreed").getAsBoolean());
            }
            return new JsonObject();
        });
    }

    /** The image notices to show: one page per click scheme (ids 1, 2, ...), none when no scheme is given. */
    public void setImageNotices(String type, String... clickSchemes) {
        JsonObject info = new JsonObject();
        info.addProperty("type", type);
        info.addProperty("address", webBase() + "/imagenotice");
        info.addProperty("rollingImageNoticeId", 100);
        JsonArray pageList = new JsonArray();
        for (int i = 0; i < clickSchemes.length; i++) {
            JsonObject page = new JsonObject();
            page.addProperty("imageNoticeId", i + 1);
            page.addProperty("path", "/" + (i + 1) + ".png");
            JsonObject imageInfo = new JsonObject();
            imageInfo.addProperty("width", 600);
            imageInfo.addProperty("height", 400);
            page.add("imageInfo", imageInfo);
            page.addProperty("clickType", "custom");
            page.addProperty("clickScheme", clickSchemes[i]);
            pageList.add(page);
        }
        info.add("pageList", pageList);
        imageNotices = info;
    }

    /** The terms to give: one content per name (termsContentSeq 1, 2, ...), the first required. */
    public void setTerms(int termsSeq, String termsVersion, String... names) {
        JsonObject result = new JsonObject();
        result.addProperty("termsSeq", termsSeq);
        result.addProperty("termsVersion", termsVersion);
        result.addProperty("termsCountryType", "KOREAN");
        JsonArray contents = new JsonArray();
        for (int i = 0; i < names.length; i++) {
            JsonObject content = new JsonObject();
            content.addProperty("termsContentSeq", i + 1);
            content.addProperty("name", names[i]);
            content.addProperty("required", i == 0);
            content.addProperty("detailPageUrl", webBase() + "/terms/" + (i + 1));
            contents.add(content);
        }
        result.add("contents", contents);
        terms = result;
    }

    @Override
    public void onOpen(WebSocket conn, Response response) {
        connections.add(conn);
    }

    @Override
    public void onClosing(WebSocket conn, int code, String reason) {
        conn.close(1000, null);
    }

    @Override
    public void onClosed(WebSocket conn, int code, String reason) {
        connections.remove(conn);
        sessions.remove(conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Call call = new Call(conn, JsonParser.parseString(message).getAsJsonObject());
        String api = string(call.header, "category") + "/" + string(call.header, "apiId");
        synchronized (received) {
            received.add(api);
        }
        lastCalls.put(api, call);
        JsonObject reply;
        JsonObject header = new JsonObject();
        header.add("transactionId", call.header.get("transactionId"));
        try {
            Handler handler = handlers.get(api);
            if (handler == null) {
                throw new Failure(BAD_REQUEST, "No such API: " + api);
            }
            reply = handler.handle(call);
            if (reply == null) {
                return;
            }
            header.addProperty("isSuccessful", true);
            header.addProperty("resultCode", 0);
            header.addProperty("resultMessage", "SUCCESS");
        } catch (Failure failure) {
            reply = failure.body;
            header.addProperty("isSuccessful", false);
            header.addProperty("resultCode", failure.code);
            header.addProperty("resultMessage", failure.getMessage());
        }
        reply.add("header", header);
        conn.send(reply.toString());
    }

    @Override
    public void onFailure(WebSocket conn, Throwable t, Response response) {
        connections.remove(conn);
        sessions.remove(conn);
        if (!stopped) {
            t.printStackTrace();
        }
    }

    /** A port no one listens on now; the URLs in the settings need it before the server starts. */
    public static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject object(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value != null && value.isJsonObject() ? value.getAsJsonObject() : new JsonObject();
    }

    static String string(JsonObject parent, String key) {
        JsonElement value = parent.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static String firstOf(JsonObject parent, String... keys) {
        for (String key : keys) {
            String value = string(parent, key);
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
