// A small stand-in for the POS platform's server (its "retailer-pos" REST extension), written from
// the calls of the app's m2 backend (com.bribedor.app.pos.api.m2). Its data is the JSON file beside
// it, its state (sessions, changes) lives in memory. Routes sit under {site}/rest/default/retailer-pos/.
package com.bribedor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    public static final String DIR = "stubs/com/bribedor/standin/";
    public static final String DATA_FILE = DIR + "standin-data.json";
    public static final String KEYSTORE_FILE = DIR + "standin.p12";
    public static final String KEYSTORE_PASSWORD = "standin";
    private static final String API_PATH = "/rest/default/retailer-pos/";

    /** An answer other than 200: its status and message. */
    public static class Refusal extends Exception {
        final int mStatus;

        public Refusal(int status, String message) {
            super(message);
            mStatus = status;
        }
    }

    /** A call: path parameters ({name} segments), URL parameters, JSON body, session, Authorization. */
    public static class Request {
        public final Map<String, String> params = new HashMap<>();
        public Object body;
        public Map<String, Object> session;
        String mAuthorization;

        public String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }

        @SuppressWarnings("unchecked")
        public Map<String, Object> bodyMap() throws Refusal {
            if (!(body instanceof Map)) {
                throw new Refusal(400, "A JSON object is expected.");
            }
            return (Map<String, Object>) body;
        }
    }

    public interface Route {
        Object answer(Request request) throws Refusal;
    }

    private final Map<String, Object> mData;
    private final Map<String, Map<String, Object>> mSessions = new HashMap<>();
    private final Map<String, Route> mRoutes = new LinkedHashMap<>();
    private final List<HttpServer> mServers = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public StandInServer(File dataFile) throws IOException {
        mData = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        // each area of the platform keeps its data in a file of its own beside the sign-in data
        for (String area : new String[] {"catalog", "customers", "checkout"}) {
            File part = new File(dataFile.getParentFile(), "standin-" + area + ".json");
            if (part.exists()) {
                mData.putAll((Map<String, Object>) Json.parse(new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8)));
            }
        }
        SignInRoutes.add(this);
        ListRoutes.add(this);
        CatalogRoutes.add(this);
        CustomerRoutes.add(this);
        CheckoutRoutes.add(this);
    }

    /**
     * Adds a route, e.g. "GET customers/{id}/addresses"; a route that needs no session starts with "!".
     */
    public void route(String methodAndPath, Route route) {
        mRoutes.put(methodAndPath, route);
    }

    @SuppressWarnings("unchecked")
    public <T> T data(String key) {
        return (T) mData.get(key);
    }

    public Map<String, Object> newSession(Map<String, Object> staff) {
        Map<String, Object> session = new HashMap<>();
        session.put("id", UUID.randomUUID().toString());
        session.put("staff", staff);
        mSessions.put((String) session.get("id"), session);
        return session;
    }

    /** User name and password of a Basic Authorization, or null. */
    public static String[] credentials(Request request) {
        String header = request.mAuthorization;
        if (header == null || !header.startsWith("Basic ")) {
            return null;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        return colon < 0 ? null : new String[]{pair.substring(0, colon), pair.substring(colon + 1)};
    }

    /** Serves plain HTTP on 127.0.0.1; port 0 takes a free one. Returns the port. */
    public int listenHttp(int port) throws IOException {
        return listen(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** Serves HTTPS on 127.0.0.1 with the key of the PKCS12 file. Returns the port. */
    public int listenHttps(int port, File keyStoreFile, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return listen(server);
    }

    private int listen(HttpServer server) {
        server.createContext("/", this::handle);
        server.start();
        mServers.add(server);
        return server.getAddress().getPort();
    }

    public void stop() {
        for (HttpServer server : mServers) {
            server.stop(0);
        }
        mServers.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = answer(exchange);
        } catch (Refusal refusal) {
            status = refusal.mStatus;
            answer = SignInRoutes.object("message", refusal.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = SignInRoutes.object("message", String.valueOf(e));
        }
        byte[] bytes = answer instanceof byte[] ? (byte[]) answer : Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Object answer(HttpExchange exchange) throws Refusal, IOException {
        String path = exchange.getRequestURI().getPath();
        int api = path.indexOf(API_PATH);
        if (api < 0) {
            throw new Refusal(404, "Not found: " + path);
        }
        String[] segments = path.substring(api + API_PATH.length()).split("/");
        Request request = new Request();
        request.params.put("base_url", (exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https://" : "http://") + exchange.getRequestHeaders().getFirst("Host") + path.substring(0, api + API_PATH.length()));
        request.mAuthorization = exchange.getRequestHeaders().getFirst("Authorization");
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                request.params.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
                        URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String body = readAll(exchange.getRequestBody());
        request.body = body.trim().isEmpty() ? null : Json.parse(body);

        for (Map.Entry<String, Route> route : mRoutes.entrySet()) {
            boolean open = route.getKey().startsWith("!");
            String[] pattern = route.getKey().substring(open ? 1 : 0).split(" ", 2);
            if (pattern[0].equals(exchange.getRequestMethod()) && matches(pattern[1].split("/"), segments, request)) {
                if (!open) {
                    request.session = session(request.mAuthorization);
                }
                return route.getValue().answer(request);
            }
        }
        throw new Refusal(404, "No route " + exchange.getRequestMethod() + " " + String.join("/", segments));
    }

    private static boolean matches(String[] pattern, String[] segments, Request request) {
        if (pattern.length != segments.length) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{")) {
                request.params.put(pattern[i].substring(1, pattern[i].length() - 1), segments[i]);
            } else if (!pattern[i].equals(segments[i])) {
                return false;
            }
        }
        return true;
    }

    private Map<String, Object> session(String authorization) throws Refusal {
        Map<String, Object> session = authorization != null && authorization.startsWith("Bearer ")
                ? mSessions.get(authorization.substring(7)) : null;
        if (session == null) {
            throw new Refusal(401, "Sign in first: no valid session.");
        }
        return session;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Arguments: [data=FILE] [http=PORT] [https=PORT] [keystore=FILE] [password=PW], paths relative to
     * the project folder. Without http or https, serves HTTP on a free port.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> options = new HashMap<>();
        options.put("data", DATA_FILE);
        options.put("keystore", KEYSTORE_FILE);
        options.put("password", KEYSTORE_PASSWORD);
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            options.put(pair[0].toLowerCase(Locale.ROOT), pair.length > 1 ? pair[1] : "");
        }
        StandInServer server = new StandInServer(new File(options.get("data")));
        if (options.containsKey("https")) {
            int port = server.listenHttps(Integer.parseInt(options.get("https")),
                    new File(options.get("keystore")), options.get("password"));
            System.out.println("stand-in: https://127.0.0.1:" + port + API_PATH);
        }
        if (options.containsKey("http") || !options.containsKey("https")) {
            int port = server.listenHttp(Integer.parseInt(options.containsKey("http") ? options.get("http") : "0"));
            System.out.println("stand-in: http://127.0.0.1:" + port + API_PATH);
        }
    }
}
