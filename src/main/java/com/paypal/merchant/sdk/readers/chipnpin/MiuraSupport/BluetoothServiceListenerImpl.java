/*
 * Passes each Bluetooth service callback straight to the Bond given at construction, so the Bond
 * reacts to connecting, connection, failure, loss, pairing and received responses. State changes
 * are ignored, and the jumpToIdle flag of a failed connection is not passed on.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;

class BluetoothServiceListenerImpl implements BluetoothServiceListener {
	private Bond bond;

	private final Handler terminalDispatchHandler;

	public BluetoothServiceListenerImpl(Bond bond) {
		this.bond = bond;
		// Calls bond.getContext() at construction, so the Bond must already have a context.
		this.terminalDispatchHandler = new Handler(bond.getContext().getMainLooper());
	}

	@Override
	public void stateChanged(final int status) {
	}

	@Override
	public void connecting(final String statusString)
	{
		bond.connectingToReader(statusString);
	}

	@Override
	public void connected(final String toastString)
	{
		bond.readerConnected(toastString);
	}

	@Override
	public void connectionFailed(final boolean jumpToIdle)
	{
		bond.readerConnectionFailed();
	}

	@Override
	public void connectionLost()
	{
		bond.readerDisconnected();
	}

	@Override
	public void responseReceived(ResponsePacket response)
	{
		bond.parseResponse(response);
	}

	@Override
	public void paired(final BluetoothDevice device) {
		bond.terminalPaired(device);
	}
}
