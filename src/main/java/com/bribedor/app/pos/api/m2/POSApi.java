package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.BuildConfig;
import com.bribedor.app.lib.connection.Connection;
import com.bribedor.app.lib.connection.ConnectionException;
import com.bribedor.app.lib.connection.ConnectionFactory;
import com.bribedor.app.lib.connection.Statement;
import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Calls of the platform's POS extension: {site}/rest/default/{extension}/{route}, JSON in and out.
 * Sign-in sends the user's credentials; later calls send the session id as a bearer token.
 */
public class POSApi {

    public static String getApiUrl(String siteUrl) {
        String site = siteUrl.endsWith("/") ? siteUrl.substring(0, siteUrl.length() - 1) : siteUrl;
        return site + BuildConfig.DEFAULT_REST_STORE_PATH + POSDataAccessSession.REST_EXTENSION_NAME + "/";
    }

    /**
     * A call of the signed-in session. URL parameters come as name, value pairs.
     */
    public static Object call(HttpAction action, String route, Object body, String... urlParams)
            throws ConnectionException, IOException {
        return call(POSDataAccessSession.REST_BASE_URL, null, null, action, route, body, urlParams);
    }

    public static JSONObject callForObject(HttpAction action, String route, Object body, String... urlParams)
            throws ConnectionException, IOException {
        Object answer = call(action, route, body, urlParams);
        if (!(answer instanceof JSONObject)) {
            throw new ConnectionException("A JSON object was expected from " + route);
        }
        return (JSONObject) answer;
    }

    public static JSONArray callForArray(HttpAction action, String route, Object body, String... urlParams)
            throws ConnectionException, IOException {
        Object answer = call(action, route, body, urlParams);
        if (!(answer instanceof JSONArray)) {
            throw new ConnectionException("A JSON array was expected from " + route);
        }
        return (JSONArray) answer;
    }

    /**
     * A call of the site at the URL; with a user name, it carries the credentials instead of the
     * session id.
     */
    static Object call(String siteUrl, String userName, String password, HttpAction action, String route,
                       Object body, String... urlParams) throws ConnectionException, IOException {
        Connection connection = ConnectionFactory.generateConnection(null, getApiUrl(siteUrl), userName, password);
        connection.open();
        try {
            Statement statement = connection.createStatement();
            statement.setAction(action);
            statement.prepareQuery(route);
            for (int i = 0; i + 1 < urlParams.length; i += 2) {
                statement.setParam(urlParams[i], urlParams[i + 1]);
            }
            if (userName == null && POSDataAccessSession.REST_SESSION_ID != null) {
                statement.setSessionHeader("Bearer " + POSDataAccessSession.REST_SESSION_ID);
            }
            if (body != null) {
                statement.setParam(body);
            }
            return statement.execute().readJSON();
        } finally {
            connection.close();
        }
    }
}
