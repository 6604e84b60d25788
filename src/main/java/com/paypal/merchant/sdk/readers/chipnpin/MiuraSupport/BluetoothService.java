package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * The RFCOMM (serial port profile) link to the terminal. Each connection runs on its own thread,
 * which connects, then splits the incoming bytes into NAD PCB LEN DATA LRC frames and hands each
 * one to the listener. Listener calls come from that thread.
 */
class BluetoothService {
    static final int STATE_NONE = 0;
    static final int STATE_CONNECTING = 1;
    static final int STATE_CONNECTED = 2;

    private static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothServiceListener mListener;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;
    private int mState = STATE_NONE;

    BluetoothService(BluetoothServiceListener listener) {
        mListener = listener;
    }

    synchronized int getState() {
        return mState;
    }

    private synchronized void setState(int state) {
        mState = state;
        mListener.stateChanged(state);
    }

    /**
     * Drops any current link without reporting it, then connects to the device.
     */
    void connect(final BluetoothDevice device) {
        final BluetoothSocket socket;
        synchronized (this) {
            closeSocket();
            try {
                socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
            } catch (IOException e) {
                setState(STATE_NONE);
                mListener.connectionFailed(false);
                return;
            }
            mSocket = socket;
            setState(STATE_CONNECTING);
        }
        mListener.connecting(device.getName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                runConnection(device, socket);
            }
        }, "MiuraBluetooth").start();
    }

    /**
     * Ends the link; the connection thread then reports it as lost.
     */
    synchronized void stop() {
        closeSocket();
        setState(STATE_NONE);
    }

    void write(byte[] buffer, int length) throws IOException {
        OutputStream out;
        synchronized (this) {
            out = mOutputStream;
        }
        if (out == null) {
            throw new IOException("Not connected to the terminal");
        }
        out.write(buffer, 0, length);
    }

    private void runConnection(BluetoothDevice device, BluetoothSocket socket) {
        DataInputStream in;
        try {
            socket.connect();
            in = new DataInputStream(socket.getInputStream());
            synchronized (this) {
                if (mSocket != socket) {
                    throw new IOException("Connection replaced");
                }
                mOutputStream = socket.getOutputStream();
                setState(STATE_CONNECTED);
            }
        } catch (IOException e) {
            if (endConnection(socket)) {
                mListener.connectionFailed(false);
            }
            return;
        }
        mListener.connected(device.getName());
        try {
            while (true) {
                byte nad = in.readByte();
                byte pcb = in.readByte();
                byte len = in.readByte();
                byte[] data = new byte[len & 0xFF];
                in.readFully(data);
                byte lrc = in.readByte();
                mListener.responseReceived(new ResponsePacket(nad, pcb, len, data, lrc));
            }
        } catch (IOException e) {
            if (endConnection(socket)) {
                mListener.connectionLost();
            }
        }
    }

    /**
     * Clears the link if it is still this socket's; false when a newer connect replaced it.
     */
    private synchronized boolean endConnection(BluetoothSocket socket) {
        if (mSocket == socket) {
            closeSocket();
            setState(STATE_NONE);
            return true;
        }
        return mSocket == null;
    }

    private void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        mSocket = null;
        mOutputStream = null;
    }
}
