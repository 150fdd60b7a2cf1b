// Replacement of the app's own server, which can't be had: a small working server on the JDK's
// HTTP server and gson, written from the app's callers. It keeps its state in memory (users, social
// accounts, streams, stories, queues, uploads), seeded from stubs/server/seed.json, and serves the
// sign-in stand-in pages, the pricing page (a billing stand-in that always stays unpaid), the feeds
// in stubs/server/feeds and the media in stubs/server/media. It listens on 127.0.0.1 at the port
// that R.string.base_url names.
package stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZenrorioServer {
    /** The setting that points the app at its server; the server reads its port from it. */
    public static final String STRINGS_XML = "src/main/res/values/strings.xml";

    public final String baseUrl;
    public final File stubsDir;
    public final State state;
    final Api api;
    private HttpServer http;

    /** Server settings: the protocol version it speaks and the app version it calls critical. */
    public volatile int protocolVersion = 2;
    public volatile Number criticalUpdate = 2.0;
    /** While set, every request is answered with a server error. */
    public volatile boolean failing;

    private static ZenrorioServer running;

    public static synchronized ZenrorioServer startOnce(File projectDir) throws IOException {
        if (running == null) {
            running = new ZenrorioServer(projectDir);
        }
        return running;
    }

    public ZenrorioServer(File projectDir) throws IOException {
        String strings = new String(Files.readAllBytes(new File(projectDir, STRINGS_XML).toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"base_url\">([^<]+)<").matcher(strings);
        if (!m.find()) {
            throw new IOException("no base_url in " + STRINGS_XML);
        }
        baseUrl = m.group(1).trim();
        stubsDir = new File(projectDir, "stubs/server");
        state = new State(this, new File(stubsDir, "seed.json"));
        api = new Api(this);
        listen();
    }

    /** Starts answering on base_url's host and port (again, after stop(), with the same state). */
    public synchronized void listen() throws IOException {
        URI uri = URI.create(baseUrl);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "zenrorio-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    public synchronized void stop() {
        http.stop(0);
    }

    /** The push token the server keeps for a social identity's user, or the last one sent before any sign-in. */
    public String pushToken(String provider, String uid) {
        synchronized (state) {
            if (provider == null) {
                return state.anonymousRegIds.isEmpty() ? null : state.anonymousRegIds.get(state.anonymousRegIds.size() - 1);
            }
            Account account = state.identities.get(provider + ":" + uid);
            return account == null ? null : account.user.regId;
        }
    }

    public static void main(String[] args) throws Exception {
        ZenrorioServer server = startOnce(new File("."));
        System.out.println("Replacement server listening at " + server.baseUrl);
        Thread.currentThread().join();
    }

    /** A parsed request: path without the leading slash, query and form fields, files, cookies. */
    static class Request {
        String method, path;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> cookies = new HashMap<>();
        User user;

        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        int getInt(String name, int fallback) {
            try {
                return Integer.parseInt(get(name).trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    /** What a route answers: a status, headers and a body. */
    static class Reply {
        int status = 200;
        String contentType = "application/json";
        byte[] body = new byte[0];
        Map<String, List<String>> headers = new LinkedHashMap<>();

        static Reply json(Object value) {
            return text("application/json", new Gson().toJson(value));
        }

        static Reply text(String type, String text) {
            Reply r = new Reply();
            r.contentType = type + "; charset=utf-8";
            r.body = text.getBytes(StandardCharsets.UTF_8);
            return r;
        }

        static Reply redirect(String location) {
            Reply r = text("text/html", "<a href=\"" + location + "\">continue</a>");
            r.status = 302;
            r.header("Location", location);
            return r;
        }

        Reply header(String name, String value) {
            headers.computeIfAbsent(name, k -> new java.util.ArrayList<>()).add(value);
            return this;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request req = parse(exchange);
            if (failing) {
                reply = Reply.text("text/plain", "server error");
                reply.status = 500;
            } else {
                reply = route(req);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text("text/plain", "server error: " + e);
            reply.status = 500;
        }
        for (Map.Entry<String, List<String>> h : reply.headers.entrySet()) {
            for (String v : h.getValue()) {
                exchange.getResponseHeaders().add(h.getKey(), v);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Request parse(HttpExchange exchange) throws IOException {
        Request req = new Request();
        req.method = exchange.getRequestMethod();
        URI uri = exchange.getRequestURI();
        req.path = uri.getPath().replaceFirst("^/+", "");
        parseForm(uri.getRawQuery(), req.params);
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            Multipart.parse(body, type, req.params, req.files);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), req.params);
        }
        List<String> cookieHeaders = exchange.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split(";")) {
                    int eq = part.indexOf('=');
                    if (eq > 0) {
                        // The app keeps the WebView's leading blanks in cookie names.
                        req.cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                    }
                }
            }
        }
        return req;
    }

    static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private Reply route(Request req) throws Exception {
        String path = req.path;
        if (path.startsWith("feeds/")) {
            return serveFeed(path.substring("feeds/".length()));
        }
        if (path.startsWith("media/")) {
            return serveMedia(path.substring("media/".length()));
        }
        synchronized (state) {
            req.user = state.sessions.get(req.cookies.get("sessionid"));
            if (path.startsWith("login/")) {
                return login(req);
            }
            if (path.equals("pricing") || path.startsWith("pricing/")) {
                return pricing(req);
            }
            if (path.isEmpty() && req.method.equals("GET")) {
                return page("ZenroRio", "<p>Open the ZenroRio app to schedule your posts.</p>");
            }
            Object answer = api.call(req);
            return answer instanceof Api.PlainText ? Reply.text("text/plain", ((Api.PlainText) answer).text) : Reply.json(answer);
        }
    }

    private Reply serveFeed(String name) throws IOException {
        File file = new File(stubsDir, "feeds/" + name);
        if (name.contains("..") || !file.isFile()) {
            Reply r = Reply.text("text/plain", "no such feed");
            r.status = 404;
            return r;
        }
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return Reply.text("application/rss+xml", xml.replace("{base}", baseUrl));
    }

    private Reply serveMedia(String name) throws IOException {
        byte[] bytes;
        synchronized (state) {
            bytes = state.uploads.get(name);
        }
        File file = new File(stubsDir, "media/" + name);
        if (bytes == null && !name.contains("..") && file.isFile()) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            Reply r = Reply.text("text/plain", "no such file");
            r.status = 404;
            return r;
        }
        Reply r = new Reply();
        r.contentType = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        r.body = bytes;
        return r;
    }

    /**
     * The social networks' sign-in, stood in for: login/PROVIDER/ shows a form that asks which
     * identity to sign in as; login/PROVIDER/complete/ signs that identity in (making the user and
     * the social account on first use), or with param=add_account and a session adds the account
     * to the signed-in user, then sends the browser on to a URL holding android_user_id.
     */
    private Reply login(Request req) {
        Matcher m = Pattern.compile("login/(facebook|twitter|linkedin-oauth2|instagram)/?(complete/?)?").matcher(req.path);
        if (!m.matches()) {
            return page("Sign-in error", "<p>Unknown sign-in provider.</p>");
        }
        String backend = m.group(1);
        String provider = backend.replace("-oauth2", "");
        String param = req.get("param");
        if (m.group(2) == null) {
            return page("Sign in with " + provider,
                    "<form method=\"get\" action=\"" + baseUrl + "login/" + backend + "/complete/\">"
                            + "<input type=\"hidden\" name=\"param\" value=\"" + html(param) + "\">"
                            + "<label>Sign in to " + provider + " as <input name=\"uid\" value=\"" + provider + "-user\"></label>"
                            + "<button type=\"submit\">Authorize ZenroRio</button></form>");
        }
        // Whatever identity is typed in is signed in as given, with no password or check at the
        // network itself, unlike the real Facebook, Twitter, LinkedIn and Instagram sign-ins,
        // which confirm the person at the provider before sending the browser back.
        String uid = req.get("uid").trim();
        if (uid.isEmpty()) {
            return page("Sign-in error", "<p>No " + provider + " identity was given.</p>");
        }
        User user;
        if (param.equals("add_account")) {
            if (req.user == null) {
                return page("Sign-in error", "<p>Your session has ended; log in again.</p>");
            }
            user = req.user;
            state.connect(user, provider, uid);
        } else {
            user = state.signIn(provider, uid);
        }
        Reply reply = Reply.redirect(baseUrl + "?android_user_id=" + user.id);
        if (!param.equals("add_account")) {
            String session = UUID.randomUUID().toString().replace("-", "");
            state.sessions.put(session, user);
            reply.header("Set-Cookie", "sessionid=" + session + "; Path=/; HttpOnly");
            reply.header("Set-Cookie", "csrftoken=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/");
        }
        return reply;
    }

    /** The plans page, and a billing stand-in: no payment can be made, so the plan stays Free. */
    private Reply pricing(Request req) {
        if (req.user == null) {
            return page("Plans", "<p>Log in to see your plan.</p>");
        }
        if (req.path.startsWith("pricing/checkout")) {
            return page("Payment", "<p>Payments are not available: your plan stays " + html(req.user.plan)
                    + ".</p><p><a href=\"" + baseUrl + "\">Back to the app</a></p>");
        }
        return page("Plans", "<p>Your plan: " + html(req.user.plan) + " (" + State.FREE_ACCOUNTS + " social accounts, "
                + State.FREE_STREAMS + " content streams, " + State.FREE_QUEUE + " queued posts an account).</p>"
                + "<p>Pro: unlimited accounts, streams and posts.</p>"
                + "<form method=\"get\" action=\"" + baseUrl + "pricing/checkout\"><button type=\"submit\">Upgrade to Pro</button></form>"
                + "<p><a href=\"" + baseUrl + "\">Back to the app</a></p>");
    }

    static Reply page(String title, String body) {
        return Reply.text("text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title)
                + "</title></head><body><h1>" + html(title) + "</h1>" + body + "</body></html>");
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
