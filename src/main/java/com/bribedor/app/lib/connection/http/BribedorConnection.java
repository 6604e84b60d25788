/*
 * Sends REST requests through HttpURLConnection and keeps their answers in a cache that every
 * connection in the process shares. A connection holds only the base URL and the credentials. open
 * checks the URL and must come before createStatement, which hands out statements built on the
 * inner statement class. A statement collects a query, path segments, URL parameters and a body.
 * execute then builds the final URL, picks the method and turns the body into text with its
 * ParamBuilder. It either sends the request or answers from the static cache, and can refresh a
 * stale entry on a background thread. Each answer comes back as an HttpResult, and a status of 400
 * or more is thrown as a ConnectionException.
 */
package com.bribedor.app.lib.connection.http;

import android.util.Base64;

import com.bribedor.app.lib.connection.CacheConnection;
import com.bribedor.app.lib.connection.Connection;
import com.bribedor.app.lib.connection.ConnectionException;
import com.bribedor.app.lib.connection.ParamBuilder;
import com.bribedor.app.lib.connection.ResultReading;
import com.bribedor.app.lib.connection.Statement;
import com.bribedor.app.lib.connection.StatementAction;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Connection to a REST server over HTTP(S), with JSON in and out. A statement's query is a path
 * under the connection's base URL (or a full URL); setParams adds path segments, setParam(key,
 * value) adds URL parameters and setParam(Object) gives the JSON body.
 */
public class BribedorConnection implements Connection {
    /**
     * Connect and read timeouts in milliseconds, 30 seconds each.
     */
    private static final int TIMEOUT = 30000;
    private static final String CHARSET = "UTF-8";
    /**
     * Static, so cached answers outlive a connection and are shared by every statement of every
     * connection. Entries are keyed by cache name, which defaults to the final URL. A
     * ConcurrentHashMap is used because the background refresh thread writes to it while callers
     * read it.
     */
    private static final Map<String, CachedResult> CACHE = new ConcurrentHashMap<>();

    /**
     * HTTP method of a statement; without one, a statement with a body is POSTed, otherwise GET.
     */
    public enum HttpAction implements StatementAction {
        GET, POST, PUT, DELETE
    }

    /**
     * Base URL that relative queries are joined to; open only checks that it parses.
     */
    private final String mUrl;
    /**
     * User name and password for Basic authentication, used only when the statement has no session
     * header; a null or empty name sends no Authorization header.
     */
    private final String mUserName;
    private final String mPassword;
    /**
     * Only a flag: no socket stays open, because each request opens and disconnects its own
     * HttpURLConnection.
     */
    private boolean mOpened;

    private BribedorConnection(String url, String userName, String password) {
        mUrl = url;
        mUserName = userName;
        mPassword = password;
    }

    /**
     * The new connection starts closed, so open must be called before createStatement.
     */
    public static Connection getConnection(String url, String userName, String password) {
        return new BribedorConnection(url, userName, password);
    }

    @Override
    public void open() throws ConnectionException {
        try {
            // Parses the base URL only to reject a malformed one early; nothing is contacted.
            new URL(mUrl);
        } catch (MalformedURLException e) {
            throw new ConnectionException("Bad URL: " + mUrl, e);
        }
        mOpened = true;
    }

    @Override
    public boolean isOpenned() {
        return mOpened;
    }

    @Override
    public boolean isClosed() {
        return !mOpened;
    }

    @Override
    public void close() {
        mOpened = false;
    }

    @Override
    public Statement createStatement() throws ConnectionException {
        // A closed connection hands out no statements; the open flag is not checked again when a
        // statement executes.
        if (!mOpened) {
            throw new ConnectionException("Connection is not open");
        }
        return new HttpStatement();
    }

    /**
     * Form-encodes the value as UTF-8, so a space becomes '+'. Java requires every platform to
     * support UTF-8, so the catch is not expected to run.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A statement is both the request builder and its own cache settings, since getCacheConnection
     * returns itself. prepareQuery resets the query parts, while the action, session header, param
     * builder and cache settings stay until they are set again.
     */
    private class HttpStatement implements Statement, CacheConnection {
        private HttpAction mAction;
        /**
         * Default body builder: a String is sent as it is, and any other object as JSON.
         */
        private ParamBuilder mParamBuilder = new JsonParamBuilder();
        private String mSessionHeader;
        /**
         * An empty query with no segments addresses the base URL itself.
         */
        private String mQuery = "";
        private final List<String> mSegments = new ArrayList<>();
        /**
         * A LinkedHashMap keeps parameters in insertion order, so the same calls give the same URL
         * and the same default cache name. A repeated key replaces the earlier value.
         */
        private final Map<String, String> mUrlParams = new LinkedHashMap<>();
        private Object mBody;

        /**
         * Cache settings of this statement. Day and hour limits of zero mean a cached answer never
         * expires unless it is forced.
         */
        private boolean mCacheEnable;
        private String mCacheName;
        private boolean mForceOutOfDate;
        private boolean mReloadCacheLater;
        private int mDayOutOfDate;
        private int mHourOutOfDate;
        /**
         * Cleared while a background refresh runs and set again when the refresh ends, whether it
         * succeeds or fails. It is volatile because the refresh thread writes it while the caller
         * polls it.
         */
        private volatile boolean mFinishBackground = true;

        @Override
        public void close() {
            // Reuses prepareQuery to drop the query, segments, parameters and body. Clearing the
            // action as well lets the next execute choose GET or POST from the body again.
            prepareQuery("");
            mAction = null;
        }

        @Override
        public Connection getConnection() {
            return BribedorConnection.this;
        }

        @Override
        public void setAction(StatementAction action) {
            // Only HttpAction fits here; any other StatementAction throws ClassCastException.
            mAction = (HttpAction) action;
        }

        @Override
        public ParamBuilder getParamBuilder() {
            return mParamBuilder;
        }

        @Override
        public void setParamBuilder(ParamBuilder paramBuilder) {
            mParamBuilder = paramBuilder;
        }

        @Override
        public CacheConnection getCacheConnection() {
            return this;
        }

        @Override
        public void setEnableCache(String cacheName) {
            // The name may be null, and cacheName then falls back to the final URL.
            mCacheEnable = true;
            mCacheName = cacheName;
        }

        /**
         * Caches under the final query.
         */
        @Override
        public void setEnableCacle() {
            setEnableCache(null);
        }

        @Override
        public void setSessionHeader(String headerValue) {
            mSessionHeader = headerValue;
        }

        @Override
        public void setParam(Object objParam) {
            mBody = objParam;
        }

        @Override
        public void setParam(String strKey, int value) {
            setParam(strKey, String.valueOf(value));
        }

        @Override
        public void setParam(String strKey, String strValue) {
            mUrlParams.put(strKey, strValue);
        }

        /**
         * Segments build up over calls until prepareQuery clears them, and each one becomes its
         * own path segment.
         */
        @Override
        public void setParams(String... paramName) {
            for (String segment : paramName) {
                mSegments.add(segment);
            }
        }

        /**
         * Starts a new query, forgetting the params of the previous one.
         */
        @Override
        public void prepareQuery(String pstrQuery) {
            // Action, session header, param builder and cache settings are not touched.
            mQuery = pstrQuery;
            mSegments.clear();
            mUrlParams.clear();
            mBody = null;
        }

        @Override
        public String buildFinalQuery() {
            StringBuilder url = new StringBuilder();
            // An absolute query ignores the base URL completely.
            if (mQuery.startsWith("http://") || mQuery.startsWith("https://")) {
                url.append(mQuery);
            } else {
                url.append(mUrl);
                // Adds a slash only when neither the base nor the query supplies one.
                if (url.length() > 0 && url.charAt(url.length() - 1) != '/' && !mQuery.startsWith("/")) {
                    url.append('/');
                }
                url.append(url.length() > 0 && url.charAt(url.length() - 1) == '/' && mQuery.startsWith("/")
                        ? mQuery.substring(1) : mQuery);
            }
            for (String segment : mSegments) {
                if (url.charAt(url.length() - 1) != '/') {
                    url.append('/');
                }
                // URLEncoder writes a space as '+', which a path reads as a literal plus, so it
                // becomes %20 here. A '+' that was in the segment is already %2B and stays
                // unchanged.
                url.append(encode(segment).replace("+", "%20"));
            }
            // If the query already carries a query string, the parameters continue it with '&'.
            char separator = url.indexOf("?") < 0 ? '?' : '&';
            for (Map.Entry<String, String> param : mUrlParams.entrySet()) {
                url.append(separator).append(encode(param.getKey())).append('=').append(encode(param.getValue()));
                separator = '&';
            }
            return url.toString();
        }

        @Override
        public ResultReading execute() throws ConnectionException, IOException {
            // URL, method and body are fixed in final locals before the cache check, so the
            // background refresh sends exactly this request even if the statement changes
            // afterwards.
            final String url = buildFinalQuery();
            // An explicit action wins; otherwise a body means POST and no body means GET.
            final String method = mAction != null ? mAction.name() : (mBody != null ? "POST" : "GET");
            final String body = mBody == null ? null : mParamBuilder.build(mBody);
            if (!isCacheable()) {
                return request(url, method, body);
            }
            final String cacheName = cacheName();
            // A fresh cached answer is returned without any request.
            if (haveCache() && !isCacheOutOfDate()) {
                return CACHE.get(cacheName).mResult;
            }
            // With reload-later, a stale entry is returned at once while a thread fetches its
            // replacement. If that fetch fails, the old entry stays.
            if (haveCache() && mReloadCacheLater) {
                mFinishBackground = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CACHE.put(cacheName, new CachedResult(request(url, method, body)));
                        } catch (Exception e) {
                            // the old answer stays in the cache
                        } finally {
                            mFinishBackground = true;
                        }
                    }
                }).start();
                // This is still the stale answer; the refreshed one only appears on a later
                // execute.
                return CACHE.get(cacheName).mResult;
            }
            // Reached when there is no entry, or a stale one without reload-later. The request
            // runs synchronously, and an error status throws before anything is stored, so the
            // cache is left untouched.
            HttpResult result = request(url, method, body);
            CACHE.put(cacheName, new CachedResult(result));
            return result;
        }

        @Override
        public ResultReading execute(String query) throws ConnectionException, IOException {
            prepareQuery(query);
            return execute();
        }

        @Override
        public ResultReading execute(String... paramName) throws ConnectionException, IOException {
            // Without prepareQuery, these segments are added to those already set, including the
            // ones left from the previous execute.
            setParams(paramName);
            return execute();
        }

        @Override
        public ResultReading execute(Object objParam) throws ConnectionException, IOException {
            // Replaces the body but keeps the earlier segments, URL parameters and query.
            setParam(objParam);
            return execute();
        }

        @Override
        public ResultReading execute(String query, Object objParam) throws ConnectionException, IOException {
            prepareQuery(query);
            setParam(objParam);
            return execute();
        }

        @Override
        public ResultReading execute(Object objParam, String... paramName) throws ConnectionException, IOException {
            setParam(objParam);
            setParams(paramName);
            return execute();
        }

        @Override
        public ResultReading execute(String query, String... paramName) throws ConnectionException, IOException {
            prepareQuery(query);
            setParams(paramName);
            return execute();
        }

        @Override
        public ResultReading execute(String query, Object objParam, String... paramName)
                throws ConnectionException, IOException {
            prepareQuery(query);
            setParam(objParam);
            setParams(paramName);
            return execute();
        }

        private HttpResult request(String url, String method, String body) throws ConnectionException, IOException {
            // Each call opens its own HttpURLConnection, which the finally block always
            // disconnects.
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            try {
                http.setConnectTimeout(TIMEOUT);
                http.setReadTimeout(TIMEOUT);
                http.setRequestMethod(method);
                http.setRequestProperty("Accept", "application/json");
                // A session header takes precedence over the connection's user name and password.
                if (mSessionHeader != null) {
                    http.setRequestProperty("Authorization", mSessionHeader);
                } else if (mUserName != null && !mUserName.isEmpty()) {
                    // Basic credentials "name:password", encoded as UTF-8 bytes and then as Base64
                    // without line breaks; a null password counts as empty.
                    String credentials = mUserName + ":" + (mPassword == null ? "" : mPassword);
                    http.setRequestProperty("Authorization",
                            "Basic " + Base64.encodeToString(credentials.getBytes(CHARSET), Base64.NO_WRAP));
                }
                if (body != null) {
                    // Output is enabled only when there is a body, so a request without one sends
                    // no Content-Type.
                    http.setDoOutput(true);
                    http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    OutputStream out = http.getOutputStream();
                    try {
                        out.write(body.getBytes(CHARSET));
                    } finally {
                        out.close();
                    }
                }
                // For 400 and above, HttpURLConnection's getInputStream throws, so the body is
                // read from the error stream instead.
                int status = http.getResponseCode();
                HttpResult result = new HttpResult(status,
                        readAll(status >= 400 ? http.getErrorStream() : http.getInputStream()));
                if (status >= 400) {
                    // Error answers become exceptions carrying the server's message, so callers
                    // only receive results with a status below 400.
                    throw new ConnectionException(result.errorMessage());
                }
                return result;
            } finally {
                http.disconnect();
            }
        }

        private String cacheName() {
            // An explicit name lets different URLs share one entry. Otherwise each distinct final
            // URL, parameters included, gets its own entry.
            return mCacheName != null ? mCacheName : buildFinalQuery();
        }

        @Override
        public boolean haveCache() {
            // False whenever caching is off, even if an entry exists under this name.
            return mCacheEnable && CACHE.containsKey(cacheName());
        }

        @Override
        public boolean isCacheable() {
            return mCacheEnable;
        }

        /**
         * Out of date when forced, or older than the days and hours set (none set: never).
         */
        @Override
        public boolean isCacheOutOfDate() {
            CachedResult cached = CACHE.get(cacheName());
            if (mForceOutOfDate || cached == null) {
                return true;
            }
            // Age limit in milliseconds: 1 day and 2 hours give (24 + 2) * 3600000 = 93600000. The
            // long literals keep large day counts from overflowing int.
            long maxAge = (mDayOutOfDate * 24L + mHourOutOfDate) * 3600000L;
            // A limit of zero or less means the entry never goes out of date.
            return maxAge > 0 && System.currentTimeMillis() - cached.mTime > maxAge;
        }

        @Override
        public boolean isFinishBackgroud() {
            // True when no background refresh started by this statement is running.
            return mFinishBackground;
        }

        @Override
        public CacheConnection setCacheEnable(boolean enable) {
            // Turning the cache off keeps existing entries; only deleteCache removes one.
            mCacheEnable = enable;
            return this;
        }

        @Override
        public CacheConnection setForceOutOfDate(boolean force) {
            mForceOutOfDate = force;
            return this;
        }

        @Override
        public CacheConnection setReloadCacheLater(boolean reloadCacheLater) {
            mReloadCacheLater = reloadCacheLater;
            return this;
        }

        @Override
        public CacheConnection setCacheName(String cacheName) {
            mCacheName = cacheName;
            return this;
        }

        @Override
        public CacheConnection setDayCacheOutOfDate(int day) {
            mDayOutOfDate = day;
            return this;
        }

        @Override
        public CacheConnection setHourCacheOutOfDate(int hour) {
            mHourOutOfDate = hour;
            return this;
        }

        @Override
        public CacheConnection deleteCache() {
            // Removes the entry under the current name, which defaults to the current final URL.
            // It therefore only matches the execute that used the same query, segments and
            // parameters.
            CACHE.remove(cacheName());
            return this;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        // A connection can have no error stream; that case reads as an empty body.
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are gathered first and decoded once, so a UTF-8 character split across two
            // reads is not broken.
            return out.toString(CHARSET);
        } finally {
            in.close();
        }
    }

    /**
     * Sends a String as it is and anything else as JSON (maps, lists and beans of org.json).
     */
    private static class JsonParamBuilder implements ParamBuilder {
        @Override
        public String build(Object param) {
            // A String is taken as ready-made body text.
            if (param instanceof String) {
                return (String) param;
            }
            // JSONObject.wrap turns maps, collections, arrays and beans into JSON values. It
            // returns null for what it cannot wrap, and that is sent as the text null.
            Object json = JSONObject.wrap(param);
            return json == null ? JSONObject.NULL.toString() : json.toString();
        }
    }

    /**
     * Immutable answer. The cache stores and returns this same instance, so repeated cache hits
     * share it.
     */
    private static class HttpResult implements ResultReading {
        private final int mStatusCode;
        private final String mBody;

        HttpResult(int statusCode, String body) {
            mStatusCode = statusCode;
            mBody = body;
        }

        @Override
        public int getStatusCode() {
            return mStatusCode;
        }

        @Override
        public String getBody() {
            return mBody;
        }

        @Override
        public Object readJSON() throws ConnectionException {
            // A body that is empty or only whitespace reads as null rather than failing to parse.
            if (mBody.trim().isEmpty()) {
                return null;
            }
            try {
                // nextValue reads only the first JSON value; any text after it is not checked.
                return new JSONTokener(mBody).nextValue();
            } catch (JSONException e) {
                throw new ConnectionException("Answer is not JSON", e);
            }
        }

        /**
         * The "message" of a JSON error answer, else the status and body.
         */
        String errorMessage() {
            try {
                // Any parse failure falls through to the generic form, for example "HTTP 500:
                // oops".
                Object json = readJSON();
                if (json instanceof JSONObject && ((JSONObject) json).has("message")) {
                    return ((JSONObject) json).getString("message");
                }
            } catch (ConnectionException | JSONException e) {
                // not a JSON error answer
            }
            return "HTTP " + mStatusCode + ": " + mBody;
        }
    }

    private static class CachedResult {
        final HttpResult mResult;
        /**
         * Storing time, which isCacheOutOfDate compares with the age limit; a refresh replaces the
         * whole entry and so renews it.
         */
        final long mTime = System.currentTimeMillis();

        CachedResult(HttpResult result) {
            mResult = result;
        }
    }
}
