package com.paypal.merchant.sdk.internal.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.format.Formatter;

import com.paypal.merchant.sdk.internal.SDKCore;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * Utility class to implement network specific calls.
 */
public class NetworkUtils {

    /**
     * Tag value for Logging.
     */
    private static final String LOG_TAG = "NetworkUtils";

    /**
     * Check if a network connectivity is available.
     *
     *
     * @return true if a network is available, false otherwise
     */
    public static boolean networkAvailable() {
        // Counts every network the system reports, not only the active one, and CONNECTING counts
        // too, so this can return true before any traffic can flow.
        boolean result = false;
        int foundCount = 0;
        ConnectivityManager cm =
                (ConnectivityManager) (SDKCore.getContext()).
                        getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            Logging.e(LOG_TAG, "networkAvailable: network " + info.getTypeName()
                    + " subtype " + info.getSubtypeName() + " state "
                    + info.getState());

            State state = info.getState();
            if (state == State.CONNECTED || state == State.CONNECTING) {
                foundCount++;
            }
        }

        if (foundCount == 0) {
            Logging.d(LOG_TAG, "no network available");
        }

        result = foundCount > 0;

        return result;
    }

    /**
     * Check if the device is in airplane mode.
     *
     *
     * @return true if the device is in airplane mode, false otherwise
     */
    public static boolean getAirplaneMode() {
        boolean result = false;

        // A missing setting reads as 0, so the result is false when the value is absent.
        int status =
                Settings.System.getInt(SDKCore.getContext().getContentResolver(),
                        Settings.System.AIRPLANE_MODE_ON, 0);

        if (status != 0) {
            Logging.d(LOG_TAG, "getAirplaneMode: airplane mode is on");
            result = true;
        }

        return result;
    }

    /**
     * Function to check if network is available
     * @return Returns true if the network is available
     */
    public static boolean isNetworkAvailable()  {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) SDKCore.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Unlike networkAvailable(), this looks only at the active network and requires it to be
        // fully connected; with no active network the result is false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected()));

    }

    /**
     * Provides the local device's IP address for Wifi and mobile networks
     *
     * @return the device's IPv4 address, or "10.0.0.1" if none is found
     */
    public static String getDeviceIP() {

        String localhost = null;
        String loopback = "10.0.0.1";

        try {
            WifiManager wm =
                    (WifiManager) SDKCore.getContext().getSystemService(
                            Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wm.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            // getIpAddress() returns 0 when Wi-Fi has no address, which sends the lookup on to the
            // interface scan below.
            if (ip != 0) {
                localhost = Formatter.formatIpAddress(ip);

            }
        } catch (Exception ex) {
            // ignore
        }

        // Any failure reading Wi-Fi is swallowed above, leaving localhost null so the interface
        // scan runs.
        if (localhost != null) {
            return localhost;
        }

        // try system function
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order; IPv6
            // addresses are skipped.
            for (Enumeration<NetworkInterface> en =
                         NetworkInterface.getNetworkInterfaces();
                    en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr =
                             intf.getInetAddresses();
                        enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if ((inetAddress instanceof Inet4Address)
                            && !inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            // ignore
        }

        // Reached when no IPv4 address was found or the scan threw SocketException.
        return loopback;
    }


    /**
     * Checks the error HTTP status codes and returns the corresponding error message.
     *
     * @param httpStatusCode the error HTTP status code
     * @return Returns the corresponding error message.
     */
    public static String getBasicHttpStatusErrorMessage(int httpStatusCode) {

        // Any status not listed below, including other 4xx and 5xx codes, keeps this generic
        // message.
        String serverErrorMsg = "Request Error.";

        switch (httpStatusCode) {

            case 400:
                serverErrorMsg = "Bad Request.";
                break;

            case 401:
                serverErrorMsg = "Unauthorized Request.";
                break;

            case 403:
                serverErrorMsg = "Forbidden Request.";
                break;

            case 404:
                serverErrorMsg = "Request URL Not Found.";
                break;

            case 408:
                serverErrorMsg = "Request Time Out.";
                break;

            case 413:
                serverErrorMsg = "Request Too Long.";
                break;

            case 414:
                serverErrorMsg = "Request URI Too Long.";
                break;

            case 500:
                serverErrorMsg = "Internal Server Error.";
                break;

            case 503:
                serverErrorMsg = "Service Unavailable.";
                break;

            default:
                break;
        }
        return serverErrorMsg;
    }

}
