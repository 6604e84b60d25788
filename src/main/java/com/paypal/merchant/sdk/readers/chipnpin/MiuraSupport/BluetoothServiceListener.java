/*
 * Receives the link state changes, connection results and framed terminal responses that
 * BluetoothService reports.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.bluetooth.BluetoothDevice;

/**
 * Callbacks of the Bluetooth link to the terminal.
 */
interface BluetoothServiceListener {

    /**
     * BluetoothService passes its STATE_NONE, STATE_CONNECTING or STATE_CONNECTED value here.
     */
    void stateChanged(int status);

    void connecting(String statusString);

    void connected(String toastString);

    void connectionFailed(boolean jumpToIdle);

    void connectionLost();

    void responseReceived(ResponsePacket response);

    void paired(BluetoothDevice device);
}
