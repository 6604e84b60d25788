/*
 * Receives connectivity broadcasts and passes the device's online state to SDKCore. Other
 * broadcast actions are ignored. getInstance lazily creates one shared receiver and returns that
 * same object on every call.
 */
package com.paypal.merchant.sdk.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Tells SDKCore when the device gains or loses its network connection.
 */
public class NetworkConnectivityReceiver extends BroadcastReceiver {

    private static NetworkConnectivityReceiver sInstance;

    private NetworkConnectivityReceiver() {
    }

    public static synchronized NetworkConnectivityReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new NetworkConnectivityReceiver();
        }
        return sInstance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The extra defaults to false, so a broadcast without it reports the network as
            // available. Only a true EXTRA_NO_CONNECTIVITY marks it as lost.
            SDKCore.setNetworkAvailable(!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        }
    }
}
