/*
 * Sends one binary request to the reader simulator over HTTP and hands back its reply as an
 * in-memory stream. Each call opens, uses and disconnects its own connection.
 */
package com.paypal.merchant.sdk.internal.simulator;

import com.paypal.merchant.sdk.internal.util.Logging;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP transport to the EMV reader simulator.
 */
public class SimulatorNetworkUtils {

    private static final String LOG_TAG = SimulatorNetworkUtils.class.getSimpleName();

    /**
     * POSTs the frame bytes to the url and returns the whole response body, a run of reader
     * frames, or null when the request fails.
     */
    public static InputStream submitRequest(String url, byte[] bytes) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            // Closing the output finishes the request body before the response is read.
            out.close();

            // HttpURLConnection throws IOException here for error statuses (400 and above), which
            // ends in the null return.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            // The body is copied fully so the returned stream stays readable after the connection
            // is disconnected in finally.
            return new ByteArrayInputStream(body.toByteArray());
        } catch (IOException e) {
            Logging.e(LOG_TAG, "submitRequest failed for " + url + ": " + e.getMessage());
            return null;
        } finally {
            // Runs on success and failure alike; connection is null only if creating the URL or
            // opening the connection failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
