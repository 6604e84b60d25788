/*
 * Holds user-facing result messages, one shared BluetoothService created on first request, and
 * helpers that read a stream into text and format an amount in minor units with two decimals.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

class Common {

	static final String INVOICE_FAILED_MESSAGE = "Invoice failed. Please try again.";
	static final String INVOICE_SENT_MESSAGE = "Invoice has been sent successfully.";
	static final String PAYMENT_CANCELED_MESSAGE = "Transactions canceled.";
	static final String PAYMENT_COMPLETED_MESSAGE = "Transaction completed successfully.";
	static final String PAYMENT_DECLINED_MESSAGE = "Transactions declined.";
	static final String PAYMENT_FAILED_MESSAGE = "Transactions failed. Please try again.";
	
	private static BluetoothService mBluetoothService = null;

	/**
	 * Only the first call's listener is used; later calls get the same instance whatever listener
	 * they pass, and creation is not synchronized.
	 */
	static BluetoothService getBluetoothService(BluetoothServiceListener handler) {
		if(mBluetoothService == null) {
			mBluetoothService = new BluetoothService(handler);				
		} 
		return mBluetoothService;
	}
	
	static StringBuilder inputStreamToString(InputStream is) throws IOException {
		    String line = "";
		    StringBuilder total = new StringBuilder();

		    // Wrap a BufferedReader around the InputStream
		    BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		    // Read response until the end
		    while ((line = rd.readLine()) != null) { 
		        // readLine strips line breaks, so lines are joined with nothing between them.
		        total.append(line); 
		    }
		    
		    return total;
	    }
	
	//Make the amount look like xx.xx
	static String getAmountString(long amount) {
		String amountStr = ""+amount;
		while (amountStr.length() < 2) {
			amountStr = "0" + amountStr;
		}
		// Example: 5 is padded to "05" and gives ".05"; 12345 gives "123.45".
		String result = amountStr.substring(0,amountStr.length()-2)+"."+amountStr.substring(amountStr.length()-2);
		return result;
	}
	
}
