// A small stand-in for the payment service that this project's card-payment SDK talks to, written
// from the SDK's request and response classes. It answers the paths of AllServers
// and of the request classes on one local HTTP port, and keeps its merchants, tokens, locations,
// invoices and transactions in memory. Select it in the SDK with
// SDKCore.setOptionalServerList(server.serverListJson()) and SDKCore.setNamedServer(PaymentServer.SERVER_NAME)
// (the "MockServer" name makes AllServers drop its stage ports). It sends no e-mail or text.
package paymentserver;

import com.bribedor.standin.Json;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the SDK's calls over loopback HTTP from in-memory merchants, tokens, locations and
 * check-ins; handle runs synchronized on this object, as do the methods that add merchants,
 * tokens, devices and customer check-ins. Each request becomes a Call (lower-cased headers,
 * decoded query, JSON object body) and is matched against the method-and-path keys in the order
 * they were registered, each {} taking one path segment. It is then authenticated by bearer or
 * device-session token, except for token refresh, customer check-in and /v1/sdk/ paths. A Refusal
 * is sent as a JSON error body, and any RuntimeException as a 400.
 */
public class PaymentServer {
    public static final String SERVER_NAME = "MockServer";
    static final String MA = "/MobileAcquiring/";
    static final String INVOICES = "/webapps/hereapi/merchant/v1/invoices";
    /** The phone calling codes of the SDK's merchant countries. */
    static final Map<String, Object> CALLING_CODES = map("US", "1", "GB", "44", "AU", "61", "JP", "81");

    /** A refused call: its HTTP status, error code and message. */
    public static class Refusal extends Exception {
        final int mStatus;
        final String mCode;

        public Refusal(int status, String code, String message) {
            super(message);
            mStatus = status;
            mCode = code;
        }
    }

    /** A call: the merchant whose token it carries, the path groups, query and JSON body. */
    static class Call {
        Merchant merchant;
        String[] groups;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        Map<String, Object> body = new HashMap<>();

        String str(String key) {
            Object value = body.get(key);
            return value == null ? "" : String.valueOf(value);
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> map(String key) {
            Object value = body.get(key);
            return value instanceof Map ? (Map<String, Object>) value : new HashMap<String, Object>();
        }
    }

    interface Route {
        Object answer(Call call) throws Refusal;
    }

    public static class Merchant {
        public final String payerId;
        public final String email;
        public String businessName;
        public String givenName = "Pat";
        public String familyName = "Seller";
        public String phone = "4085550100";
        public String street = "1 Main St";
        public String city = "San Jose";
        public String state = "CA";
        public String postalCode = "95131";
        public final String country;
        public final String currency;
        /** The account state that the merchant status call reports, e.g. "Ready" or "Restricted". */
        public String status = "Ready";
        public List<String> paymentTypes = new ArrayList<>(Arrays.asList("cash", "check", "card", "tab"));
        public BigDecimal minCardCharge = new BigDecimal("1.00");
        public BigDecimal maxCardCharge = new BigDecimal("5000.00");
        public BigDecimal signatureRequiredAbove = new BigDecimal("25.00");
        public BigDecimal captureTolerancePercent = new BigDecimal("115");
        public String statementName = "";
        public String vatId = "";
        public final List<Location> locations = new ArrayList<>();

        Merchant(String payerId, String email, String businessName, String country, String currency) {
            this.payerId = payerId;
            this.email = email;
            this.businessName = businessName;
            this.country = country;
            this.currency = currency;
        }

        BigDecimal money(Object value) {
            int digits = java.util.Currency.getInstance(currency).getDefaultFractionDigits();
            return new BigDecimal(String.valueOf(value)).setScale(digits, RoundingMode.HALF_UP);
        }
    }

    /** An access token, or a device session token when it never expires and has no refresh. */
    public static class Token {
        public final String accessToken;
        public final String refreshToken;
        final Merchant merchant;
        final long expiresAt;
        final String mBaseUrl;

        Token(String accessToken, String refreshToken, Merchant merchant, long expiresAt, String baseUrl) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.merchant = merchant;
            this.expiresAt = expiresAt;
            mBaseUrl = baseUrl;
        }

        public String refreshUrl() {
            return mBaseUrl + "/token/refresh?refresh_token=" + refreshToken;
        }

        /** Seconds left, as the SDK's OAuthCredentials take them; negative once expired. */
        public String expiresIn() {
            return String.valueOf((expiresAt - System.currentTimeMillis()) / 1000);
        }

        /** The "sdk_token=..." string that a merchant's own server hands to the app. */
        public String sdkToken() {
            String array = Json.write(Arrays.asList(accessToken, expiresIn(), refreshUrl()));
            return "sdk_token=local:" + Base64.getEncoder().encodeToString(array.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static class Location {
        public final String locationId;
        public final Merchant merchant;
        public String internalName = "";
        public String status = "ACTIVE";
        public boolean isDefault;
        public String latitude = "0";
        public String longitude = "0";
        public String bannerMessage = "";
        public String availability = "OPEN";
        public String gratuityType = "NONE";
        final String createDate;
        String updateDate;
        public final List<CustomerCheckin> checkins = new ArrayList<>();

        Location(String locationId, Merchant merchant) {
            this.locationId = locationId;
            this.merchant = merchant;
            createDate = now();
            updateDate = createDate;
        }
    }

    public static class CustomerCheckin {
        public final String checkinId;
        public final String customerName;
        public String status = "ACTIVE";
        final String createDate = now();

        CustomerCheckin(String checkinId, String customerName) {
            this.checkinId = checkinId;
            this.customerName = customerName;
        }
    }

    private final Map<String, Route> mRoutes = new LinkedHashMap<>();
    private final Map<String, Merchant> mMerchants = new LinkedHashMap<>();
    private final Map<String, Token> mTokens = new HashMap<>();
    private final Map<String, Token> mRefreshTokens = new HashMap<>();
    private final Random mRandom = new Random();
    private final List<Map<String, Object>> mSupportedDevices = new ArrayList<>();
    private String mDevicesModified = now();
    private String mFeatureMap = "{\"VERSION\":\"1.0\",\"GLOBAL\":{\"fhlem\":[]},\"ANDROID\":{\"minSDKVersion\":\"1.0.0\"}}";
    private HttpServer mServer;
    private String mUrl;
    /** What the service did, one line a call, for anyone watching. */
    final List<String> mLog = new ArrayList<>();
    public final Ledger ledger = new Ledger(this);

    public PaymentServer() {
        route("GET /token/refresh", this::refresh);
        route("GET /v1/retail/merchant/status", this::status);
        route("GET /v1/identity/openidconnect/userinfo/", this::userInfo);
        route("GET /v1/retail/initialize", this::initialize);
        route("GET /v1/retail/profile/preferences", this::preferences);
        route("PUT /v1/retail/profile/preferences", this::savePreferences);
        route("GET /webapps/hereapi/merchant/v1/sdk/featureMap", c -> Json.parse(mFeatureMap));
        route("GET /webapps/hereapi/merchant/v1/sdk/supportedDevices", c -> mSupportedDevices);
        route("POST " + MA + "MerchantGetLocations", this::locations);
        route("POST " + MA + "MerchantCheckin", this::checkin);
        route("POST " + MA + "MerchantSaveLocation", this::saveLocation);
        route("POST " + MA + "MerchantCancelCheckin", this::cancelCheckin);
        route("POST " + MA + "MerchantGetCustomerCheckins", this::customerCheckins);
        route("POST " + MA + "CustomerCheckin", c -> {
            CustomerCheckin checkin = checkInCustomer(c.str("locationId"), c.str("customerName"));
            return map("checkinId", checkin.checkinId, "status", checkin.status);
        });
        ledger.addRoutes();
    }

    void route(String methodAndPath, Route route) {
        mRoutes.put(methodAndPath, route);
    }

    /** Serves on 127.0.0.1; port 0 takes a free one. */
    public PaymentServer start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public String url() {
        return mUrl;
    }

    /** The setting for SDKCore.setOptionalServerList that names this server. */
    public String serverListJson() {
        return Json.write(map("servers", Arrays.asList(map("name", SERVER_NAME, "url", mUrl))));
    }

    public synchronized Merchant addMerchant(String email, String businessName, String country, String currency) {
        Merchant merchant = new Merchant(id("", 13), email, businessName, country, currency);
        mMerchants.put(merchant.payerId, merchant);
        return merchant;
    }

    /** An access token for the merchant that lasts the given seconds (0 or less: already expired). */
    public synchronized Token issueToken(Merchant merchant, int lifetimeSeconds) {
        Token token = new Token(id("A21AA", 40), id("R", 30), merchant,
                System.currentTimeMillis() + lifetimeSeconds * 1000L, mUrl);
        mTokens.put(token.accessToken, token);
        mRefreshTokens.put(token.refreshToken, token);
        return token;
    }

    /** A device session token, for the SDK's hybrid credentials. */
    public synchronized String sessionToken(Merchant merchant) {
        Token token = new Token(id("S", 24), null, merchant, Long.MAX_VALUE, mUrl);
        mTokens.put(token.accessToken, token);
        return token.accessToken;
    }

    public synchronized void addSupportedDevice(String manufacturer, String model, boolean magtek, boolean roamG3x, boolean roamG4x) {
        mSupportedDevices.add(map("manufacturer", manufacturer, "model", model, "supportedForMagtek", magtek ? "Y" : "N",
                "supportedForRoamG3X", roamG3x ? "Y" : "N", "supportedForRoamG4X", roamG4x ? "Y" : "N"));
        mDevicesModified = now();
    }

    public synchronized void setFeatureMap(String json) {
        Json.parse(json);
        mFeatureMap = json;
    }

    public synchronized List<String> log() {
        return new ArrayList<>(mLog);
    }

    /** A customer checks in at a merchant's open location (the customer app's call). */
    public synchronized CustomerCheckin checkInCustomer(String locationId, String customerName) throws Refusal {
        Location location = null;
        for (Merchant merchant : mMerchants.values()) {
            for (Location l : merchant.locations) {
                location = l.locationId.equals(locationId) ? l : location;
            }
        }
        if (location == null || !"ACTIVE".equals(location.status)) {
            throw new Refusal(400, "580050", "Location not found or not open: " + locationId);
        }
        CustomerCheckin checkin = new CustomerCheckin(id("CI-", 12), customerName);
        location.checkins.add(checkin);
        mLog.add("customer " + customerName + " checked in at " + locationId);
        return checkin;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        String path = exchange.getRequestURI().getPath();
        try {
            Call call = new Call();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                call.headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
            }
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                call.query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String body = read(exchange.getRequestBody());
            if (!body.trim().isEmpty()) {
                Object parsed = Json.parse(body);
                if (!(parsed instanceof Map)) {
                    throw new Refusal(400, "580022", "A JSON object is expected.");
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> bodyMap = (Map<String, Object>) parsed;
                call.body = bodyMap;
            }
            Route route = find(exchange.getRequestMethod() + " " + path, call);
            // the SDK asks for its feature map and device list at init, before it has any credentials
            if (!path.equals("/token/refresh") && !path.endsWith(MA + "CustomerCheckin") && !path.contains("/v1/sdk/")) {
                call.merchant = authenticate(call);
            }
            answer = route.answer(call);
            if ("GET /webapps/hereapi/merchant/v1/sdk/supportedDevices".equals(exchange.getRequestMethod() + " " + path)) {
                exchange.getResponseHeaders().add("Last-Modified", mDevicesModified);
                if (mDevicesModified.equals(call.headers.get("if-modified-since"))) {
                    exchange.sendResponseHeaders(304, -1);
                    exchange.close();
                    return;
                }
            }
        } catch (Refusal refusal) {
            status = refusal.mStatus;
            String correlationId = id("", 12);
            // Each of the SDK's three response families reads its own fields of this one body.
            answer = map("errorCode", refusal.mCode, "errorType", status == 401 ? "AUTHENTICATION_FAILURE" : "VALIDATION_ERROR",
                    "name", refusal.mCode, "message", refusal.getMessage(), "developerMessage", refusal.getMessage(),
                    "correlationId", correlationId, "debug_id", correlationId);
            mLog.add("refused " + exchange.getRequestMethod() + " " + path + ": " + refusal.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = map("errorCode", "580022", "errorType", "VALIDATION_ERROR", "name", "580022",
                    "message", "Malformed request: " + e.getMessage(), "correlationId", "0", "debug_id", "0");
        }
        byte[] bytes = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Route find(String methodAndPath, Call call) throws Refusal {
        for (Map.Entry<String, Route> entry : mRoutes.entrySet()) {
            Matcher matcher = Pattern.compile(entry.getKey().replace("{}", "([^/]+)")).matcher(methodAndPath);
            if (matcher.matches()) {
                call.groups = new String[matcher.groupCount()];
                for (int i = 0; i < call.groups.length; i++) {
                    call.groups[i] = matcher.group(i + 1);
                }
                return entry.getValue();
            }
        }
        throw new Refusal(404, "580404", "No such resource: " + methodAndPath);
    }

    /** The merchant of a bearer access token, or of a device session token. */
    private Merchant authenticate(Call call) throws Refusal {
        String authorization = call.headers.get("authorization");
        String value = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7)
                : call.headers.get("x-paypal-device-auth-token");
        Token token = value == null ? null : mTokens.get(value);
        if (token == null || token.expiresAt <= System.currentTimeMillis()) {
            throw new Refusal(401, "520003", "Invalid Token: the access token is unknown or has expired.");
        }
        return token.merchant;
    }

    private Object refresh(Call call) throws Refusal {
        Token old = mRefreshTokens.remove(call.query.get("refresh_token"));
        if (old == null) {
            throw new Refusal(401, "520003", "Invalid Token: unknown refresh token.");
        }
        mTokens.remove(old.accessToken);
        Token token = issueToken(old.merchant, 3600);
        mLog.add("refreshed the token of " + old.merchant.email);
        return map("access_token", token.accessToken, "expires_in", token.expiresIn(), "refresh_url", token.refreshUrl());
    }

    private Object status(Call call) {
        Merchant m = call.merchant;
        return map("status", m.status, "paymentTypes", m.paymentTypes, "maxCardChargeAllowed", m.maxCardCharge.toPlainString(),
                "minCardChargeAllowed", m.minCardCharge.toPlainString(),
                "signatureRequiredAmount", m.signatureRequiredAbove.toPlainString(),
                "captureTolerancePercentage", m.captureTolerancePercent.toPlainString());
    }

    private Object userInfo(Call call) {
        Merchant m = call.merchant;
        return map("user_id", m.payerId, "email", m.email, "given_name", m.givenName, "family_name", m.familyName,
                "verified", "true", "phone_number", m.phone, "businessName", m.businessName,
                "address", map("street_address", m.street, "locality", m.city, "region", m.state,
                        "postal_code", m.postalCode, "country", m.country));
    }

    private Object initialize(Call call) {
        Merchant m = call.merchant;
        return map("userDetails", map("email", m.email, "businessName", m.businessName, "payerId", m.payerId,
                "payerCountry", m.country, "phones", Arrays.asList(map("phoneNumber", m.phone,
                        "countryCode", CALLING_CODES.getOrDefault(m.country, ""), "phoneType", "MOBILE"))),
                "productSettings", Arrays.asList(map("n", "CurrencyCode", "v", m.currency)),
                "preferences", Arrays.asList(map("name", "CCStatementName", "value", m.statementName)),
                "unavailableFeatures", new ArrayList<Object>());
    }

    private Object preferences(Call call) {
        return map("preferences", map("ccStmtName", call.merchant.statementName, "vatID", call.merchant.vatId));
    }

    private Object savePreferences(Call call) throws Refusal {
        Map<String, Object> preferences = call.map("preferences");
        Object name = preferences.get("ccStmtName");
        if (name != null && String.valueOf(name).length() > 22) {
            throw new Refusal(400, "580022", "The statement name is longer than 22 characters.");
        }
        call.merchant.statementName = name == null ? call.merchant.statementName : String.valueOf(name);
        call.merchant.vatId = preferences.containsKey("vatID") ? String.valueOf(preferences.get("vatID")) : call.merchant.vatId;
        return preferences(call);
    }

    private static Map<String, Object> locationJson(Location l) {
        return map("locationId", l.locationId, "internalName", l.internalName, "status", l.status, "isDefault", l.isDefault,
                "latitude", l.latitude, "longitude", l.longitude, "createDate", l.createDate, "updateDate", l.updateDate,
                "availability", l.availability, "gratuityType", l.gratuityType);
    }

    private Location ownLocation(Call call, String locationId) throws Refusal {
        for (Location location : call.merchant.locations) {
            if (location.locationId.equals(locationId)) {
                return location;
            }
        }
        throw new Refusal(400, "580050", "The merchant has no location " + locationId);
    }

    private Object locations(Call call) {
        List<Object> list = new ArrayList<>();
        for (Location location : call.merchant.locations) {
            list.add(locationJson(location));
        }
        return map("locations", list);
    }

    private Object checkin(Call call) throws Refusal {
        Map<String, Object> position = call.map("location");
        Location location = new Location(id("LOC-", 10), call.merchant);
        location.latitude = coordinate(position.get("latitude"), 90);
        location.longitude = coordinate(position.get("longitude"), 180);
        location.bannerMessage = call.str("bannerMessage");
        location.isDefault = call.merchant.locations.isEmpty();
        call.merchant.locations.add(location);
        mLog.add(call.merchant.email + " checked in at " + location.locationId);
        return map("location", locationJson(location));
    }

    private Object saveLocation(Call call) throws Refusal {
        Map<String, Object> json = call.map("location");
        Object id = json.get("locationId");
        Location location;
        if (id == null || String.valueOf(id).isEmpty()) {
            location = new Location(id("LOC-", 10), call.merchant);
            location.isDefault = call.merchant.locations.isEmpty();
            call.merchant.locations.add(location);
        } else {
            location = ownLocation(call, String.valueOf(id));
        }
        location.internalName = json.containsKey("internalName") ? String.valueOf(json.get("internalName")) : location.internalName;
        location.latitude = coordinate(json.get("latitude"), 90);
        location.longitude = coordinate(json.get("longitude"), 180);
        location.availability = json.containsKey("availability") ? String.valueOf(json.get("availability")) : location.availability;
        location.gratuityType = json.containsKey("gratuityType") ? String.valueOf(json.get("gratuityType")) : location.gratuityType;
        location.status = "ACTIVE";
        location.updateDate = now();
        mLog.add(call.merchant.email + " saved location " + location.locationId);
        return map("location", locationJson(location));
    }

    private Object cancelCheckin(Call call) throws Refusal {
        Location location = ownLocation(call, call.str("locationId"));
        if (!"ACTIVE".equals(location.status)) {
            throw new Refusal(400, "580051", "The merchant is not checked in at " + location.locationId);
        }
        location.status = "CLOSED";
        location.updateDate = now();
        for (CustomerCheckin checkin : location.checkins) {
            checkin.status = "ACTIVE".equals(checkin.status) ? "CANCELED" : checkin.status;
        }
        mLog.add(call.merchant.email + " checked out of " + location.locationId);
        return map("locationId", location.locationId, "status", location.status);
    }

    private Object customerCheckins(Call call) throws Refusal {
        Location location = ownLocation(call, call.str("locationId"));
        List<Object> list = new ArrayList<>();
        for (CustomerCheckin checkin : location.checkins) {
            if ("ACTIVE".equals(checkin.status)) {
                list.add(map("checkinId", checkin.checkinId, "status", checkin.status, "createDate", checkin.createDate,
                        "customerName", checkin.customerName, "photoUrl", ""));
            }
        }
        return map("checkins", list);
    }

    /** The open customer check-in of the merchant with this id, or null. */
    CustomerCheckin openCheckin(Merchant merchant, String checkinId) {
        for (Location location : merchant.locations) {
            for (CustomerCheckin checkin : location.checkins) {
                if (checkin.checkinId.equals(checkinId) && "ACTIVE".equals(checkin.status)
                        && "ACTIVE".equals(location.status)) {
                    return checkin;
                }
            }
        }
        return null;
    }

    private static String coordinate(Object value, int limit) throws Refusal {
        try {
            double degrees = Double.parseDouble(String.valueOf(value));
            if (Math.abs(degrees) <= limit) {
                return String.valueOf(value);
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Refusal(400, limit == 90 ? "580052" : "580054", "Invalid coordinate: " + value);
    }

    String id(String prefix, int length) {
        StringBuilder id = new StringBuilder(prefix);
        while (id.length() < prefix.length() + length) {
            id.append("ABCDEFGHJKLMNPQRSTUVWXYZ0123456789".charAt(mRandom.nextInt(34)));
        }
        return id.toString();
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date());
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Runs the server alone: prints its URL and a token for one merchant, and serves until stopped. */
    public static void main(String[] args) throws IOException {
        PaymentServer server = new PaymentServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        Merchant merchant = server.addMerchant("merchant@shop.example", "Corner Shop", "US", "USD");
        System.out.println("Serving " + server.url() + "\nserver list: " + server.serverListJson()
                + "\nsdk token: " + server.issueToken(merchant, 3600).sdkToken());
    }
}
