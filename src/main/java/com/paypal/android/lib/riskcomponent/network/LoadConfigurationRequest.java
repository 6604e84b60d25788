/*
 * Builds a Configuration from a URL on the running thread and reports to a Handler with codes
 * 10–12: the start message carries the URL, and then either the finished Configuration or the
 * exception. Every exit from run() calls dequeue().
 */
package com.paypal.android.lib.riskcomponent.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.paypal.android.lib.riskcomponent.Configuration;

public class LoadConfigurationRequest extends SimpleRequest {
        
	public static final int REQUEST_STARTED = 10;
	public static final int REQUEST_ERROR = 11;
	public static final int REQUEST_SUCCEEDED = 12;
	
	private String mConfigUrl;
	private Handler mHandler;
	private Context mContext;

	public LoadConfigurationRequest(Context context, String configUrl, Handler handler) {
		mContext = context;
		mConfigUrl = configUrl;
		mHandler = handler;
	}
	
    public void run() {
        // Without a handler there is nowhere to report, so the request only dequeues.
        if(mHandler == null) {
        	dequeue();
        	return;
        }
        
		try {
			// Sending REQUEST_STARTED to handler 
			mHandler.sendMessage(Message.obtain(mHandler, REQUEST_STARTED, mConfigUrl));
			
			// This constructor is the only work between the start and success messages; if it
			// throws, the success message is skipped and REQUEST_ERROR carries the exception.
			Configuration config = new Configuration(mContext, mConfigUrl);
			Message msg = Message.obtain(mHandler, REQUEST_SUCCEEDED, config);
			mHandler.sendMessage(msg);
		}
	    catch (Exception e) {
			mHandler.sendMessage(Message.obtain(mHandler, REQUEST_ERROR, e));
		} finally {
			dequeue();
		}
    }
}
