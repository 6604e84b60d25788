package com.bribedor.app.lib.connection;

/**
 * The server's answer to an executed statement.
 */
public interface ResultReading {

    int getStatusCode();

    /**
     * The body as the server sent it.
     */
    String getBody();

    /**
     * The body parsed as JSON: a JSONObject, JSONArray, String, Number, Boolean or
     * JSONObject.NULL; null for an empty body.
     */
    Object readJSON() throws ConnectionException;
}
