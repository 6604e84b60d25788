// A small stand-in for the PayPal risk library (not served by any registry), written from its callers.
package com.paypal.android.lib.riskcomponent;

import android.content.Context;

import com.paypal.android.lib.riskcomponent.utils.IOUtilities;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The risk component's configuration, a JSON document loaded from its URL when it is built. Loading
 * runs on the caller's thread and any failure is thrown to it.
 */
public class Configuration {

    private final JSONObject mConfig;

    public Configuration(Context context, String configUrl) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(configUrl).openConnection();
        BufferedReader reader = null;
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Configuration request failed: HTTP " + connection.getResponseCode());
            }
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            mConfig = new JSONObject(body.toString());
        } finally {
            IOUtilities.closeQuietly(reader);
            connection.disconnect();
        }
    }
}
