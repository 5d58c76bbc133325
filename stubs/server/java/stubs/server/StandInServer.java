// Stand-in for the service's configuration, mobile API, CRM API and token servers; in memory, for tests and the start command.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * One HTTP server on localhost holding four services under one address:
 * /config/ (resellers list and configuration), /panel/mobileapi/ (mobile API, Basic auth),
 * /api/ (CRM API, bearer token), /auth/token (token endpoint), /files/ (recordings, attachments)
 * and /ip (the public address services).
 */
public final class StandInServer {

    public static final String MOBILE = "/panel/mobileapi/";
    public static final String CRM = "/api/";
    private static final int CONTACTS_PAGE_SIZE = 50;
    private static final int JOURNAL_PAGE_SIZE = 100;
    private static final DateTimeFormatter JOURNAL_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'.0000000Z'").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter CONTACT_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    /** One request as it arrived; query is the raw query string or null. */
    public record Received(String method, String path, String query, String body) {}

    /** Everything the server holds: the requests it got, the stores (seed.json, changed in place) and the tokens. */
    public static final class State {
        public final List<Received> requests = Collections.synchronizedList(new ArrayList<>());
        public final Set<String> webTokens = new HashSet<>();
        public final Set<String> accessTokens = new HashSet<>();
        public final Set<String> refreshTokens = new HashSet<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject store;
        /** Set by a test: the mobile API answers 403 (an account of another app) instead of checking the password. */
        public volatile boolean forbidden;
        /** Set by a test: the CRM API's journal list answers 500 (a server fault). */
        public volatile boolean journalDown;

        public JsonObject user() { return store.getAsJsonObject("user"); }

        public JsonObject subscription() { return store.getAsJsonObject("subscription"); }

        public JsonArray array(String name) { return store.getAsJsonArray(name); }
    }

    private record Reply(int status, String type, byte[] body, String challenge) {}

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final State state = new State();

    private StandInServer(HttpServer http, ExecutorService executor) throws IOException {
        this.http = http;
        this.executor = executor;
        this.baseUrl = "http://localhost:" + http.getAddress().getPort() + "/";
        reset();
    }

    /** Starts on the given port of the loopback address (0 = any free port). */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        StandInServer server = new StandInServer(http, executor);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    private static StandInServer shared;

    /**
     * One server for the whole test run, and the app pointed at it: the app reads the server's address
     * once per process, so test classes share this one instead of each starting their own.
     */
    public static synchronized StandInServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
        }
        System.setProperty("mightycall.server", shared.baseUrl());
        return shared;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    public String baseUrl() { return baseUrl; }

    public State state() { return state; }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Forgets all requests, tokens and changes, and loads the seed again. */
    public synchronized void reset() throws IOException {
        String text;
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            text = in != null ? new String(in.readAllBytes(), UTF_8) : Files.readString(Path.of("stubs/server/seed.json"));
        }
        state.store = JsonParser.parseString(text.replace("{base}", baseUrl)).getAsJsonObject();
        state.requests.clear();
        state.webTokens.clear();
        state.accessTokens.clear();
        state.refreshTokens.clear();
        state.files.clear();
        // The speed test file of the configuration (app_urls.speed_test_url): 10 Mbit.
        state.files.put("speedtest.bin", new byte[1_310_720]);
        state.forbidden = false;
        state.journalDown = false;
        // Seeded journal times move together so that the newest item is an hour old.
        Instant newest = Instant.EPOCH;
        for (JsonElement e : state.array("journal")) {
            newest = Collections.max(List.of(newest, instant(str(e.getAsJsonObject(), "created"))));
        }
        long shift = Instant.now().minusSeconds(3600).getEpochSecond() - newest.getEpochSecond();
        for (JsonElement e : state.array("journal")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("created", JOURNAL_TIME.format(instant(str(item, "created")).plusSeconds(shift)));
            for (JsonObject rec : new JsonObject[] {obj(item, "recording"), obj(obj(item, "voicemail"), "recording")}) {
                String link = str(rec, "link");
                if (link != null && link.startsWith(baseUrl + "files/")) {
                    state.files.put(link.substring(baseUrl.length() + 6), silentWav(2));
                }
            }
        }
    }

    // ---------------------------------------------------------------- transport

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        state.requests.add(new Received(method, path, query, body));
        Reply reply;
        try {
            synchronized (this) {
                reply = route(method, path, params(query), body, ex.getRequestHeaders());
            }
        } catch (RuntimeException e) {
            reply = json(400, result(400, "Bad request: " + e.getMessage()));
        }
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", reply.type());
        if (reply.challenge() != null) {
            headers.set("WWW-Authenticate", reply.challenge());
        }
        ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(String method, String path, Map<String, String> q, String body, Headers headers) {
        if (method.equals("GET") && path.equals("/config/resellers.json")) {
            JsonObject reseller = new JsonObject();
            reseller.addProperty("name", "mightycall");
            reseller.addProperty("address", baseUrl + "config/mightycall.json");
            return ok(with(new JsonObject(), "resellers", arrayOf(reseller)));
        }
        if (method.equals("GET") && path.equals("/config/mightycall.json")) {
            return ok(state.store.getAsJsonObject("configuration"));
        }
        if (method.equals("GET") && path.equals("/ip")) {
            // The caller's public address, as the address services answer: here always the loopback one.
            return ok(with(new JsonObject(), "ip", InetAddress.getLoopbackAddress().getHostAddress()));
        }
        if (method.equals("GET") && path.startsWith("/files/")) {
            byte[] data = state.files.get(decode(path.substring(7)));
            return data == null ? json(404, result(404, "No such file"))
                    : new Reply(200, path.endsWith(".wav") ? "audio/wav" : "application/octet-stream", data, null);
        }
        if (method.equals("POST") && path.equals("/auth/token")) {
            return token(params(body), headers.getFirst("x-api-webtoken"));
        }
        if (path.startsWith(MOBILE)) {
            return mobile(method, path.substring(MOBILE.length()), q, body, headers.getFirst("Authorization"));
        }
        if (path.startsWith(CRM)) {
            String auth = headers.getFirst("Authorization");
            String token = auth == null ? null : auth.replaceFirst("(?i)^bearer\\s+", "");
            if (token == null || !state.accessTokens.contains(token)) {
                return new Reply(401, "application/json; charset=utf-8", bytes(result(401, "Unauthorized")), "Bearer");
            }
            return crm(method, path.substring(CRM.length()), q, body);
        }
        return json(404, result(404, "Not found"));
    }

    // ---------------------------------------------------------------- token endpoint

    private Reply token(Map<String, String> form, String webToken) {
        String grant = form.get("grant_type");
        if ("web_token".equals(grant)) {
            if (webToken == null || !state.webTokens.contains(webToken)) {
                return json(400, with(new JsonObject(), "error", "invalid_grant"));
            }
        } else if ("refresh_token".equals(grant)) {
            if (!state.refreshTokens.remove(form.get("refresh_token"))) {
                return json(400, with(new JsonObject(), "error", "invalid_grant"));
            }
        } else {
            return json(400, with(new JsonObject(), "error", "unsupported_grant_type"));
        }
        JsonObject token = new JsonObject();
        token.addProperty("access_token", newId());
        token.addProperty("refresh_token", newId());
        token.addProperty("token_type", "Bearer");
        // The lifetime is only reported. The CRM check accepts any access token in the set until
        // reset clears it, whereas under OAuth 2.0 an access token is no longer valid once
        // expires_in seconds have passed.
        token.addProperty("expires_in", 3600);
        token.addProperty("created_in", Instant.now().getEpochSecond());
        state.accessTokens.add(token.get("access_token").getAsString());
        state.refreshTokens.add(token.get("refresh_token").getAsString());
        return ok(token);
    }

    // ---------------------------------------------------------------- mobile API

    private Reply mobile(String method, String p, Map<String, String> q, String body, String auth) {
        JsonObject user = state.user();
        String call = method + " " + p;
        if (call.equals("GET signup/recover")) {
            String email = q.get("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return ok(result(400, "Wrong email format"));
            }
            return ok(knownLogin(email) ? result(200, "Instructions were sent to " + email) : result(404, "Record not found"));
        }
        if (call.equals("POST signup/check/")) {
            return ok(result(knownLogin(params(body).get("login")) ? 200 : 404, null));
        }
        if (state.forbidden) {
            return json(403, result(403, "Forbidden"));
        }
        if (!passwordMatches(auth)) {
            return new Reply(401, "application/json; charset=utf-8", bytes(result(401, "Unauthorized")), "Basic realm=\"mobileapi\"");
        }
        switch (call) {
            case "POST profile/get": {
                JsonObject copy = user.deepCopy();
                copy.addProperty("timestamp", JOURNAL_TIME.format(Instant.now()));
                return ok(copy);
            }
            case "POST profile/update": {
                // An e-mail another user of the account has is refused (406, user already exists).
                String email = str(parse(body), "email");
                if (email != null && find(state.array("team"), t -> email.equalsIgnoreCase(str(t, "email"))) != null) {
                    return ok(result(406, "User already exists"));
                }
                // Voice to text is the server's own (voicetotext/enable): the vttstatus sent back is not taken.
                for (Map.Entry<String, JsonElement> e : parse(body).entrySet()) {
                    if (e.getKey().equals("vttstatus")) {
                        continue;
                    }
                    user.add(e.getKey().equals("awspushnotificationactivitytypes") ? "awspushactivitytypes" : e.getKey(), e.getValue());
                }
                return ok(result(200, null));
            }
            case "GET profile/getfilteredsubscription":
                return ok(with(new JsonObject(), "data", state.subscription()));
            case "POST profile/issuewebtoken": {
                String webToken = newId();
                state.webTokens.add(webToken);
                return ok(with(new JsonObject(), "webtoken", webToken));
            }
            case "GET users/list": {
                JsonArray users = arrayOf(user);
                users.addAll(state.array("team"));
                return ok(with(new JsonObject(), "users", users));
            }
            case "GET realtime/gettoken": {
                long now = System.currentTimeMillis();
                JsonObject capability = new JsonObject();
                for (String channel : new String[] {"tenant:" + str(user, "tenantid"), "user:" + str(user, "userGuid"), "uns_global"}) {
                    capability.add(channel, arrayOf(new JsonPrimitive("subscribe"), new JsonPrimitive("presence")));
                }
                // The realtime stand-in knows a token's client by the id before the dot.
                JsonObject token = with(new JsonObject(), "token", str(user, "userGuid") + "." + newId());
                token.addProperty("issued", now);
                token.addProperty("expires", now + 3600_000L);
                token.addProperty("clientId", str(user, "userGuid"));
                token.addProperty("capability", capability.toString());
                return ok(token);
            }
            case "POST profile/feedback":
                listNamed("feedback").add(parse(body));
                return ok(result(200, null));
            case "POST profile/setvoipendpoint":
            case "POST profile/voippushreceived": {
                JsonObject sent = parse(body);
                JsonArray endpoints = user.getAsJsonArray("voipeps");
                if (call.endsWith("setvoipendpoint") && str(sent, "ep") != null && !endpoints.contains(sent.get("ep"))) {
                    endpoints.add(sent.get("ep"));
                }
                return ok(with(result(200, null), "presence", str(user, "presence")));
            }
            case "POST profile/removevoipendpoint":
                return ok(result(user.getAsJsonArray("voipeps").remove(new JsonPrimitive(q.get("ep"))) ? 200 : 404, null));
            case "GET billing/summary":
                return ok(state.store.getAsJsonObject("billing"));
            case "GET billing/LastPaymentDetails":
                return ok(state.store.getAsJsonObject("lastPayment"));
            case "POST billing/makepayment":
                listNamed("payments").add(q.get("amount"));
                return ok(result(400, "The payment was declined: no payment method on file"));
            case "GET api/voicecontacts/list/":
                return ok(with(result(200, null), "contacts", state.array("voiceContacts")));
            case "PUT api/voicecontacts/list/": {
                JsonArray sent = parse(body).has("contacts") ? parse(body).getAsJsonArray("contacts") : new JsonArray();
                for (JsonElement e : sent) {
                    JsonObject contact = e.getAsJsonObject();
                    JsonObject before = find(state.array("voiceContacts"), c -> str(c, "Phone") != null
                            && str(c, "Phone").equals(str(contact, "Phone")) && c.get("AddressType").equals(contact.get("AddressType")));
                    contact.add("IsonOffEnabled", before != null ? before.get("IsonOffEnabled") : new JsonPrimitive(true));
                }
                state.store.add("voiceContacts", sent);
                return ok(with(new JsonObject(), "status", str(user, "presence")));
            }
            case "GET api/voicecontacts/settings/":
                return ok(with(new JsonObject(), "ringMode", str(state.store, "ringMode")));
            case "PUT api/voicecontacts/settings/":
                state.store.addProperty("ringMode", str(parse(body), "ringMode"));
                return ok(with(new JsonObject(), "ringMode", str(state.store, "ringMode")));
            case "GET api/blacklist/":
                return ok(with(result(200, null), "phones", state.array("blacklist")));
            case "GET call/requestcall":
                return ok(result(digits(q.get("toPhone")).isEmpty() || digits(q.get("fromPhone")).isEmpty() ? 400 : 200, null));
            case "POST voicetotext/enable":
                user.addProperty("vttstatus", 1);
                return ok(result(200, null));
            default:
                break;
        }
        if (p.startsWith("api/blacklist/") && (method.equals("PUT") || method.equals("DELETE"))) {
            JsonArray blacklist = state.array("blacklist");
            JsonElement phone = new JsonPrimitive("+" + digits(p.substring(14)));
            if (method.equals("PUT")) {
                if (!blacklist.contains(phone)) {
                    blacklist.add(phone);
                }
                return ok(result(200, null));
            }
            return ok(result(blacklist.remove(phone) ? 200 : 404, null));
        }
        return json(404, result(404, "Not found"));
    }

    private boolean passwordMatches(String auth) {
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int colon = pair.indexOf(':');
        return colon > 0 && pair.substring(0, colon).equalsIgnoreCase(str(state.user(), "login"))
                && pair.substring(colon + 1).equals(str(state.store, "password"));
    }

    private boolean knownLogin(String login) {
        if (login == null) {
            return false;
        }
        JsonArray users = arrayOf(state.user());
        users.addAll(state.array("team"));
        return find(users, u -> login.equalsIgnoreCase(str(u, "login")) || login.equalsIgnoreCase(str(u, "email"))) != null;
    }

    // ---------------------------------------------------------------- CRM API

    private Reply crm(String method, String p, Map<String, String> q, String body) {
        String[] seg = p.split("/");
        String call = method + " " + p;
        switch (call) {
            case "GET contacts":
                return listContacts(q);
            case "POST contacts":
                return createContact(parse(body));
            case "GET contacts/limits":
                return ok(with(new JsonObject(), "limit", state.store.get("contactsLimit").getAsInt()));
            case "DELETE contacts":
            case "DELETE contacts/":
                return deleteContacts(List.of(q.getOrDefault("contactIds", "").split(",")));
            case "GET journal/requests":
                return state.journalDown ? json(500, result(500, "Internal server error")) : journal(q);
            case "POST journal/requests/flags":
            case "DELETE journal/requests/flags":
            case "PUT journal/requests/wfstate": {
                JsonObject first = null;
                for (JsonObject item : journalItems(q.get("requestIds"))) {
                    if (call.endsWith("flags")) {
                        item.addProperty("read", method.equals("POST"));
                    } else {
                        item.add("wfstate", with(new JsonObject(), "state", body.trim()));
                    }
                    first = first == null ? item : first;
                }
                return first == null ? json(404, result(404, "Not found")) : ok(first);
            }
            case "DELETE journal/requests/voicemail": {
                List<JsonObject> items = journalItems(q.get("requestIds"));
                for (JsonObject item : items) {
                    JsonObject voicemail = obj(item, "voicemail");
                    if (voicemail != null) {
                        String link = str(obj(voicemail, "recording"), "link");
                        if (link != null && link.startsWith(baseUrl + "files/")) {
                            state.files.remove(link.substring(baseUrl.length() + 6));
                        }
                        voicemail.remove("recording");
                        if ("true".equals(q.get("removeText"))) {
                            voicemail.remove("text");
                        }
                    }
                }
                return items.isEmpty() ? json(404, result(404, "Not found")) : ok(result(200, "deleted"));
            }
            case "DELETE journal/requests/messages": {
                List<JsonObject> items = journalItems(q.get("requestIds"));
                items.removeIf(item -> !"message".equals(str(item, "type")));
                items.forEach(item -> state.array("journal").remove(item));
                return items.isEmpty() ? json(404, with(new JsonObject(), "message", "not found"))
                        : ok(with(new JsonObject(), "message", "deleted"));
            }
            case "POST messages/send":
                return sendMessages(parse(body));
            case "GET messages/usage":
                return messagesUsage();
            case "GET phonenumbers": {
                JsonArray numbers = state.array("businessNumbers");
                JsonObject data = with(new JsonObject(), "phoneNumbers", numbers);
                data.addProperty("total", numbers.size());
                return ok(with(with(new JsonObject(), "isSuccess", true), "data", data));
            }
            case "GET team": {
                JsonArray users = new JsonArray();
                JsonArray all = arrayOf(state.user());
                all.addAll(state.array("team"));
                for (JsonElement e : all) {
                    JsonObject u = e.getAsJsonObject();
                    users.add(with(with(new JsonObject(), "fullName", str(u, "firstname") + " " + str(u, "lastname")), "id", str(u, "userGuid")));
                }
                JsonObject team = with(new JsonObject(), "users", users);
                team.add("groups", state.array("groups"));
                team.add("vmboxes", state.array("vmboxes"));
                return ok(team);
            }
            default:
                break;
        }
        if (seg.length == 2 && seg[0].equals("contacts") && method.equals("PUT")) {
            JsonObject contact = liveContact(seg[1]);
            if (contact == null) {
                return json(404, result(404, "Contact not found"));
            }
            JsonObject sent = parse(body);
            for (String key : new String[] {"firstName", "lastName", "patronymic", "comment"}) {
                contact.add(key, sent.has(key) ? sent.get(key) : JsonNull.INSTANCE);
            }
            contact.add("channels", channels(sent.getAsJsonArray("channels")));
            touch(contact);
            return ok(result(200, "updated"));
        }
        if (seg.length == 2 && seg[0].equals("contacts") && method.equals("DELETE")) {
            return deleteContacts(List.of(seg[1]));
        }
        if (seg.length == 3 && seg[0].equals("contacts") && seg[2].equals("channels") && method.equals("POST")) {
            JsonObject contact = liveContact(seg[1]);
            if (contact == null) {
                return json(404, result(404, "Contact not found"));
            }
            JsonArray one = arrayOf(parse(body));
            contact.getAsJsonArray("channels").addAll(channels(one));
            touch(contact);
            return ok(result(200, "created"));
        }
        if (seg.length == 3 && seg[0].equals("journal") && seg[1].equals("requests") && method.equals("GET")) {
            JsonObject item = find(state.array("journal"), i -> seg[2].equals(str(i, "id")));
            return item == null ? json(404, result(404, "Not found")) : ok(item);
        }
        if (seg.length == 4 && seg[0].equals("journal") && seg[3].equals("comment")) {
            JsonObject item = find(state.array("journal"), i -> seg[2].equals(str(i, "id")));
            if (item == null) {
                return json(404, result(404, "Not found"));
            }
            item.add("comment", method.equals("POST") ? new JsonPrimitive(body) : JsonNull.INSTANCE);
            return ok(result(200, method.equals("POST") ? "saved" : "deleted"));
        }
        return json(404, result(404, "Not found"));
    }

    private Reply listContacts(Map<String, String> q) {
        Instant since = instant(q.get("updatedSince"));
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement e : state.array("contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (since == null ? !"deleted".equals(str(c, "state")) : instant(str(c, "updated")).isAfter(since)) {
                matching.add(c);
            }
        }
        matching.sort(Comparator.comparing(c -> instant(str(c, "updated"))));
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int pages = Math.max(1, (matching.size() + CONTACTS_PAGE_SIZE - 1) / CONTACTS_PAGE_SIZE);
        JsonObject data = with(new JsonObject(), "contacts", slice(matching, page, CONTACTS_PAGE_SIZE));
        data.addProperty("records", matching.size());
        data.addProperty("currentPage", page);
        data.addProperty("pages", pages);
        return ok(with(new JsonObject(), "data", data));
    }

    private Reply createContact(JsonObject sent) {
        long live = state.array("contacts").asList().stream().filter(c -> !"deleted".equals(str(c.getAsJsonObject(), "state"))).count();
        if (live >= state.store.get("contactsLimit").getAsInt()) {
            return json(400, result(400, "The contacts limit is reached"));
        }
        JsonObject contact = new JsonObject();
        contact.addProperty("contactId", newId());
        contact.addProperty("etag", "0");
        for (String key : new String[] {"firstName", "lastName", "patronymic", "comment"}) {
            contact.add(key, sent.has(key) ? sent.get(key) : JsonNull.INSTANCE);
        }
        contact.addProperty("created", CONTACT_TIME.format(Instant.now()));
        contact.addProperty("state", "active");
        contact.add("channels", channels(sent.getAsJsonArray("channels")));
        touch(contact);
        state.array("contacts").add(contact);
        return ok(with(new JsonObject(), "data", contact));
    }

    private Reply deleteContacts(List<String> ids) {
        JsonArray deleted = new JsonArray();
        for (String id : ids) {
            JsonObject contact = liveContact(id.trim());
            if (contact != null) {
                contact.addProperty("state", "deleted");
                touch(contact);
                deleted.add(contact);
            }
        }
        if (deleted.isEmpty()) {
            return json(404, result(404, "Contact not found"));
        }
        JsonObject data = with(new JsonObject(), "contacts", deleted);
        data.addProperty("records", deleted.size());
        data.addProperty("currentPage", 1);
        data.addProperty("pages", 1);
        return ok(with(new JsonObject(), "data", data));
    }

    private JsonObject liveContact(String id) {
        return find(state.array("contacts"), c -> id.equals(str(c, "contactId")) && !"deleted".equals(str(c, "state")));
    }

    private JsonArray channels(JsonArray sent) {
        JsonArray channels = new JsonArray();
        if (sent != null) {
            for (JsonElement e : sent) {
                JsonObject channel = e.getAsJsonObject().deepCopy();
                if (str(channel, "channelId") == null) {
                    channel.addProperty("channelId", newId());
                }
                if (!channel.has("labels")) {
                    channel.add("labels", new JsonArray());
                }
                // The app sends a phone as bare digits; it is kept in international form (+digits).
                if (str(channel, "phone") != null && !str(channel, "phone").startsWith("+")) {
                    channel.addProperty("phone", "+" + str(channel, "phone").replaceAll("\\D", ""));
                }
                channels.add(channel);
            }
        }
        return channels;
    }

    private static void touch(JsonObject contact) {
        contact.addProperty("etag", String.valueOf(Integer.parseInt(str(contact, "etag")) + 1));
        contact.addProperty("updated", CONTACT_TIME.format(Instant.now()));
    }

    /** The journal: calls and message threads unless the type asks otherwise, filtered, newest first, paged. */
    private Reply journal(Map<String, String> q) {
        Set<String> types = set(q.getOrDefault("type", "call,messageThread"), false);
        List<JsonObject> items = new ArrayList<>();
        Map<String, List<JsonObject>> threads = new LinkedHashMap<>();
        for (JsonElement e : state.array("journal")) {
            JsonObject item = e.getAsJsonObject();
            String type = str(item, "type");
            if (types.contains(type.toLowerCase())) {
                items.add(item);
            }
            if (type.equals("message")) {
                threads.computeIfAbsent(digits(str(obj(item, "client"), "address")) + "|"
                        + digits(str(obj(item, "businessNumber"), "number")), k -> new ArrayList<>()).add(item);
            }
        }
        if (types.contains("messagethread")) {
            for (List<JsonObject> messages : threads.values()) {
                JsonObject thread = Collections.max(messages, Comparator.comparing(m -> instant(str(m, "created")))).deepCopy();
                thread.addProperty("type", "messageThread");
                thread.addProperty("read", messages.stream().allMatch(m -> m.has("read") && m.get("read").getAsBoolean()));
                items.add(thread);
            }
        }
        items.removeIf(item -> !matches(item, q));
        items.sort(Comparator.comparing((JsonObject i) -> instant(str(i, "created"))).reversed());
        int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
        int pageSize = Integer.parseInt(q.getOrDefault("pageSize", String.valueOf(JOURNAL_PAGE_SIZE)));
        return ok(with(new JsonObject(), "requests", slice(items, page, pageSize)));
    }

    private boolean matches(JsonObject item, Map<String, String> q) {
        Set<String> inbound = set(q.get("inbound"), false);
        Set<String> outbound = set(q.get("outbound"), false);
        if ("call".equals(str(item, "type")) && !(inbound.isEmpty() && outbound.isEmpty())
                && !("inbound".equals(str(item, "origin")) ? inbound : outbound).contains(String.valueOf(str(item, "state")).toLowerCase())) {
            return false;
        }
        Set<String> read = set(q.get("isRead"), false);
        if (!read.isEmpty() && !read.contains(String.valueOf(item.has("read") && item.get("read").getAsBoolean()))) {
            return false;
        }
        Set<String> wfState = set(q.get("wfState"), false);
        if (!wfState.isEmpty() && !wfState.contains(String.valueOf(str(obj(item, "wfstate"), "state")).toLowerCase())) {
            return false;
        }
        Set<String> owners = set(String.join(",", q.getOrDefault("userId", ""), q.getOrDefault("groupId", ""), q.getOrDefault("vmBoxId", "")), false);
        if (!owners.isEmpty() && (!item.has("users")
                || item.getAsJsonArray("users").asList().stream().noneMatch(u -> owners.contains(String.valueOf(str(u.getAsJsonObject(), "id")).toLowerCase())))) {
            return false;
        }
        Set<String> businessNumbers = set(q.get("businessNumber"), true);
        if (!businessNumbers.isEmpty() && !businessNumbers.contains(digits(str(obj(item, "businessNumber"), "number")))) {
            return false;
        }
        Set<String> phones = set(q.get("phone"), true);
        if (!phones.isEmpty() && !phones.contains(digits(str(obj(item, "client"), "address")))) {
            return false;
        }
        Instant created = instant(str(item, "created"));
        Instant from = instant(q.get("from"));
        Instant to = instant(q.get("to"));
        if (from != null && created.isBefore(from) || to != null && created.isAfter(to)) {
            return false;
        }
        String search = q.get("searchText");
        if (search != null && !search.isBlank()) {
            StringBuilder text = new StringBuilder();
            for (String s : new String[] {str(obj(item, "client"), "address"), str(obj(item, "client"), "widgetName"), str(item, "text"),
                    str(item, "comment"), str(obj(item, "voicemail"), "text"), str(obj(item, "businessNumber"), "label")}) {
                text.append(s).append('\n');
            }
            if (item.has("users")) {
                item.getAsJsonArray("users").forEach(u -> text.append(str(u.getAsJsonObject(), "name")).append('\n'));
            }
            String needle = search.trim().toLowerCase();
            boolean phoneMatch = !digits(needle).isEmpty() && digits(needle).length() == needle.replaceAll("[\\s()+-]", "").length()
                    && digits(str(obj(item, "client"), "address")).contains(digits(needle));
            if (!text.toString().toLowerCase().contains(needle) && !phoneMatch) {
                return false;
            }
        }
        return true;
    }

    private List<JsonObject> journalItems(String requestIds) {
        Set<String> ids = set(requestIds, false);
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : state.array("journal")) {
            if (ids.contains(String.valueOf(str(e.getAsJsonObject(), "id")).toLowerCase())) {
                items.add(e.getAsJsonObject());
            }
        }
        return items;
    }

    private Reply sendMessages(JsonObject sent) {
        JsonObject user = state.user();
        String from = str(sent, "from");
        JsonObject number = find(state.array("businessNumbers"), n -> digits(str(n, "number")).equals(digits(from)));
        if (from == null || number == null || !user.getAsJsonArray("smsbnumbers").asList().stream()
                .anyMatch(n -> digits(n.getAsString()).equals(digits(from)))) {
            return json(400, result(400, "The number " + from + " cannot send messages"));
        }
        if (!sent.has("to") || sent.getAsJsonArray("to").isEmpty()) {
            return json(400, result(400, "No recipient"));
        }
        JsonArray attachments = new JsonArray();
        if (sent.has("attachments")) {
            for (JsonElement e : sent.getAsJsonArray("attachments")) {
                String id = newId();
                String name = str(e.getAsJsonObject(), "name");
                byte[] data = Base64.getDecoder().decode(str(e.getAsJsonObject(), "data"));
                state.files.put(id + "/" + name, data);
                JsonObject attachment = new JsonObject();
                attachment.addProperty("link", baseUrl + "files/" + id + "/" + URLEncoder.encode(name, UTF_8).replace("+", "%20")
                        + "?mmsattachmentid=" + id + "&id=" + str(user, "tenantid"));
                attachment.addProperty("fileName", name);
                attachment.addProperty("fileSize", data.length);
                attachment.addProperty("isImage", name.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)"));
                attachment.addProperty("isSupportedFormat", true);
                attachment.addProperty("isStorageExpired", false);
                attachments.add(attachment);
            }
        }
        JsonArray ids = new JsonArray();
        for (JsonElement to : sent.getAsJsonArray("to")) {
            JsonObject item = new JsonObject();
            item.addProperty("id", newId());
            item.addProperty("type", "message");
            item.addProperty("origin", "outbound");
            item.addProperty("state", "connected");
            item.addProperty("created", JOURNAL_TIME.format(Instant.now()));
            item.addProperty("text", str(sent, "message"));
            item.addProperty("read", true);
            item.addProperty("inConversation", true);
            item.add("client", with(with(new JsonObject(), "address", "+" + (digits(to.getAsString()).length() == 10 ? "1" : "") + digits(to.getAsString())), "type", "phone"));
            item.add("businessNumber", with(with(new JsonObject(), "number", str(number, "number")), "label", str(number, "label")));
            JsonObject sender = with(with(new JsonObject(), "id", str(user, "userGuid")), "name", str(user, "firstname") + " " + str(user, "lastname"));
            item.add("users", arrayOf(with(sender, "type", "user")));
            item.add("wfstate", with(new JsonObject(), "state", "Open"));
            item.add("attachments", attachments.deepCopy());
            state.array("journal").add(item);
            ids.add(str(item, "id"));
        }
        return ok(with(with(new JsonObject(), "isSuccess", true), "data", with(new JsonObject(), "requestIds", ids)));
    }

    private Reply messagesUsage() {
        JsonObject limits = state.store.getAsJsonObject("messageLimits");
        int[][] counts = new int[2][2];
        for (JsonElement e : state.array("journal")) {
            JsonObject item = e.getAsJsonObject();
            if ("message".equals(str(item, "type"))) {
                boolean mms = item.has("attachments") && !item.getAsJsonArray("attachments").isEmpty();
                counts[mms ? 1 : 0]["inbound".equals(str(item, "origin")) ? 0 : 1]++;
            }
        }
        JsonObject usage = with(new JsonObject(), "billingPeriodEnd", str(limits, "billingPeriodEnd"));
        usage.addProperty("currentPlan", str(limits, "currentPlan"));
        String[] kinds = {"sms", "mms"};
        for (int k = 0; k < 2; k++) {
            int count = counts[k][0] + counts[k][1];
            int limit = limits.get(kinds[k]).getAsInt();
            JsonObject kind = with(new JsonObject(), "count", count);
            kind.addProperty("inCount", counts[k][0]);
            kind.addProperty("outCount", counts[k][1]);
            kind.addProperty("limit", limit);
            kind.addProperty("isOverLimit", count >= limit);
            usage.add(kinds[k], kind);
        }
        return ok(usage);
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray listNamed(String name) {
        if (!state.store.has(name)) {
            state.store.add(name, new JsonArray());
        }
        return state.array(name);
    }

    private static JsonObject find(JsonArray array, java.util.function.Predicate<JsonObject> test) {
        for (JsonElement e : array) {
            if (test.test(e.getAsJsonObject())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray slice(List<JsonObject> items, int page, int size) {
        JsonArray out = new JsonArray();
        items.stream().skip((long) (page - 1) * size).limit(size).forEach(out::add);
        return out;
    }

    /** Comma list to a set: lower case, or only the digits of each entry; blanks dropped. */
    private static Set<String> set(String list, boolean digitsOnly) {
        Set<String> out = new HashSet<>();
        if (list != null) {
            for (String s : list.split(",")) {
                String v = digitsOnly ? digits(s) : s.trim().toLowerCase();
                if (!v.isEmpty()) {
                    out.add(v);
                }
            }
        }
        return out;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static Instant instant(String s) {
        try {
            return s == null ? null : Instant.parse(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject obj(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static JsonObject parse(String body) {
        return JsonParser.parseString(body).getAsJsonObject();
    }

    private static JsonObject with(JsonObject o, String key, Object value) {
        if (value instanceof JsonElement element) {
            o.add(key, element);
        } else if (value instanceof Number number) {
            o.addProperty(key, number);
        } else if (value instanceof Boolean bool) {
            o.addProperty(key, bool);
        } else {
            o.addProperty(key, (String) value);
        }
        return o;
    }

    private static JsonArray arrayOf(JsonElement... elements) {
        JsonArray array = new JsonArray();
        for (JsonElement e : elements) {
            array.add(e);
        }
        return array;
    }

    private static JsonObject result(int code, String message) {
        JsonObject o = with(new JsonObject(), "result", code);
        return message == null ? o : with(o, "message", message);
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                out.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, UTF_8);
    }

    private static String newId() {
        return UUID.randomUUID().toString();
    }

    private static byte[] bytes(JsonElement json) {
        return json.toString().getBytes(UTF_8);
    }

    private static Reply ok(JsonElement json) {
        return json(200, json);
    }

    private static Reply json(int status, JsonElement json) {
        return new Reply(status, "application/json; charset=utf-8", bytes(json), null);
    }

    /** A mono 8 kHz 16-bit WAV of silence: the stored audio of seeded recordings and voicemails. */
    private static byte[] silentWav(int seconds) {
        int size = 8000 * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + size).put("WAVEfmt ".getBytes(UTF_8)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(UTF_8)).putInt(size);
        return b.array();
    }
}
