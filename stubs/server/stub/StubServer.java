package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DateTimeException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, for local runs and tests only (no part of the app). It listens on
 * 127.0.0.1, answers the app's JSON POST calls under /api/v3/ from its own state (seeded from
 * stubs/seed.json), the postcode lookup under /postcode/api/v3/postcodes, placeholder PNGs under
 * /img/ and HTML pages under /page/. Mails (code and link) it would send are put in an outbox instead.
 * <p>
 * Point the app at it with the system properties api.base = {@link #baseUrl()} and
 * api.postcode.base = {@link #postcodeBase()} (see {@link #setSystemProperties()}).
 * Test hooks over HTTP: GET /__test/mail?email=E (latest mail to E), POST /__test/reset (reseed).
 */
public final class StubServer {

    /**
     * A mail the server "sent": kind register | reset | mailChange | twoStep, the code C to type, the request token X,
     * and the link to tap ("" for twoStep).
     */
    public record Mail(String kind, String to, String code, String authCode, String link, String sentAt) {
    }

    /** One endpoint: takes the request body, returns the reply's value (null for a result-only reply). */
    interface Endpoint {
        Object handle(JSONObject request) throws Exception;
    }

    /** An application error, replied as HTTP 200 with result false and the code as a decimal string. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final String base;
    private final List<Mail> outbox = new ArrayList<>();
    private Store store;
    private Map<String, Endpoint> endpoints;

    private StubServer(HttpServer http, ExecutorService executor) throws Exception {
        this.http = http;
        this.executor = executor;
        this.base = System.getProperty("stub.base", "http://127.0.0.1:" + http.getAddress().getPort());
        reset();
    }

    /** Starts the server on a free port of 127.0.0.1. */
    public static StubServer start() {
        return start(0);
    }

    /** Starts the server on the given port of 127.0.0.1 (0 = any free port). */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            });
            StubServer server = new StubServer(http, executor);
            http.createContext("/", server::serve);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stub server did not start", e);
        }
    }

    /** e.g. http://127.0.0.1:PORT (the value for api.base). */
    public String baseUrl() {
        return base;
    }

    /** The value for api.postcode.base. */
    public String postcodeBase() {
        return base + "/postcode/api/v3/";
    }

    /** Sets api.base and api.postcode.base so the app's HttpService calls this server. */
    public void setSystemProperties() {
        System.setProperty("api.base", baseUrl());
        System.setProperty("api.postcode.base", postcodeBase());
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Reloads the seed and empties the outbox (all sessions and pending codes are dropped). */
    public synchronized void reset() throws Exception {
        store = Store.load();
        endpoints = new Api(store, this).routes();
        outbox.clear();
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The latest mail to the address (case-insensitive), or null. */
    public synchronized Mail lastMailTo(String email) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to().equalsIgnoreCase(email)) {
                return outbox.get(i);
            }
        }
        return null;
    }

    /** What device/update last stored for the account: "<device token> <is_push>", or null for no such account. */
    public synchronized String deviceOf(String email) {
        Store.Account account = store.account(email);
        return account == null ? null : account.deviceToken + " " + account.push;
    }

    /** The code C of the latest mail to the address (what the user types), or null. */
    public String lastCodeSentTo(String email) {
        Mail mail = lastMailTo(email);
        return mail == null ? null : mail.code();
    }

    synchronized void mail(String kind, String to, String code, String authCode, String link) {
        outbox.add(new Mail(kind, to, code, authCode, link, Store.stamp(System.currentTimeMillis())));
    }

    /** The link a mail carries, on the host of the app's mail entry (LauncherActivityForMail encodes the link itself). */
    String linkUrl(String path, String token, String email) {
        return "https://link.example/" + path + "?auth_code=" + token + "&email=" + email;
    }

    String imageUrl(String name) {
        return base + "/img/" + name + ".png";
    }

    String pageUrl(String name) {
        return base + "/page/" + name + ".html";
    }

    // ---------------------------------------------------------------------------------------------
    // Dispatcher

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if (path.startsWith("/api/v3/")) {
                if (!method.equals("POST")) {
                    send(exchange, 405, "text/plain", new byte[0]);
                    return;
                }
                Endpoint endpoint = endpoints.get(path.substring("/api/v3/".length()));
                if (endpoint == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                sendJson(exchange, call(endpoint, body));
            } else if (path.equals("/postcode/api/v3/postcodes") && method.equals("GET")) {
                Map<String, String> query = query(exchange);
                if (query.getOrDefault("apikey", "").isEmpty()) {
                    send(exchange, 401, "text/plain", new byte[0]);
                    return;
                }
                sendJson(exchange, postcode(query.getOrDefault("postcode", ""), query.get("fields")));
            } else if (path.matches("/img/[a-z0-9-]+\\.png") && method.equals("GET")) {
                String name = path.substring(5, path.length() - 4);
                send(exchange, 200, "image/png", Png.placeholder(name));
            } else if (path.matches("/page/[a-z0-9-]+\\.html") && method.equals("GET")) {
                String html = page(path.substring(6, path.length() - 5));
                if (html == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/__test/mail") && method.equals("GET")) {
                Mail mail = lastMailTo(query(exchange).getOrDefault("email", ""));
                JSONObject reply = new JSONObject();
                if (mail != null) {
                    reply.put("kind", mail.kind()).put("email", mail.to()).put("code", mail.code())
                            .put("auth_code", mail.authCode()).put("link", mail.link()).put("sent_at", mail.sentAt());
                }
                sendJson(exchange, reply);
            } else if (path.equals("/__test/reset") && method.equals("POST")) {
                reset();
                sendJson(exchange, new JSONObject().put("result", true));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", new byte[0]);
        } finally {
            exchange.close();
        }
    }

    /** Runs one endpoint under the server lock and wraps its outcome in the envelope. */
    private JSONObject call(Endpoint endpoint, String body) throws JSONException {
        JSONObject reply = new JSONObject();
        try {
            Object value;
            synchronized (this) {
                JSONObject request;
                try {
                    request = new JSONObject(body);
                } catch (JSONException e) {
                    throw Api.fail(1);
                }
                if (!store.customer.equals(request.optString("customer"))) {
                    throw Api.fail(1);
                }
                value = endpoint.handle(request);
            }
            reply.put("result", true);
            if (value != null) {
                reply.put("value", value);
            }
        } catch (ApiError e) {
            reply.put("result", false).put("errorCode", Integer.toString(e.code)).put("error", e.getMessage());
        } catch (JSONException | NumberFormatException | DateTimeException e) {
            reply.put("result", false).put("errorCode", "1").put("error", Api.message(1));
        } catch (Exception e) {
            e.printStackTrace();
            reply.put("result", false).put("errorCode", "900").put("error", Api.message(900));
        }
        return reply;
    }

    /** Postcode lookup: no envelope, {"data":[{pref, city, town}]} or {"data":[]}. */
    private synchronized JSONObject postcode(String postcode, String fields) throws JSONException {
        JSONArray data = new JSONArray();
        JSONArray row = store.postcodes.get(postcode.replaceAll("[^0-9]", ""));
        if (row != null) {
            JSONObject entry = new JSONObject();
            String[] keys = {"pref", "city", "town"};
            for (int i = 0; i < keys.length; i++) {
                if (fields == null || List.of(fields.split(",")).contains(keys[i])) {
                    entry.put(keys[i], row.getString(i));
                }
            }
            data.put(entry);
        }
        return new JSONObject().put("data", data);
    }

    /** HTML for a page URL this server hands out, or null. */
    private synchronized String page(String name) {
        String title;
        String body;
        if (name.equals("terms") || name.equals("privacy")) {
            title = name.equals("terms") ? "利用規約" : "プライバシーポリシー";
            body = name.equals("terms") ? store.terms : store.privacy;
        } else if (name.matches("(banner|genre|payment)-[0-9]+")) {
            long id = Long.parseLong(name.substring(name.indexOf('-') + 1));
            title = name.startsWith("banner") ? (id <= store.banners ? "お知らせ " + id : null)
                    : (name.startsWith("genre") ? store.genres : store.payments).get(id);
            body = "<h1>" + title + "</h1><p>試験用サーバーのページです。</p>";
        } else {
            return null;
        }
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + title
                + "</title></head><body>" + body + "</body></html>";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> map = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void sendJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Runs the server alone: optional port argument; prints the base URL and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        System.out.println("-Dapi.base=" + server.baseUrl() + " -Dapi.postcode.base=" + server.postcodeBase());
        Thread.currentThread().join();
    }
}
