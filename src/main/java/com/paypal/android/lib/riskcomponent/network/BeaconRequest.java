/*
 * Sends an HTTP GET to a beacon URL on whatever thread runs it and reports progress to a Handler:
 * a start message carrying the URL, then either a success message carrying the response body as
 * one string or an error message carrying the exception. The User-Agent header is built from the
 * app's id and version, the source app version and the app GUID. With no handler it does nothing
 * but call dequeue(). On every exit from run(), dequeue() is called last, after the reader is
 * closed and the client's connection manager is shut down.
 */
package com.paypal.android.lib.riskcomponent.network;

import android.os.Handler;
import android.os.Message;

import com.paypal.android.lib.riskcomponent.AppInfo;
import com.paypal.android.lib.riskcomponent.utils.IOUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class BeaconRequest extends SimpleRequest {
        
	/**
	 * Message codes 20–22 differ from LoadConfigurationRequest's 10–12, so one Handler can tell
	 * the two request kinds apart.
	 */
	public static final int REQUEST_STARTED = 20;
	public static final int REQUEST_ERROR = 21;
	public static final int REQUEST_SUCCEEDED = 22;
	
	private String mApiUrl;
	private String mAppGuid;
	private String mSrcAppVersion;
	private AppInfo mAppInfo;
	
	private Handler mHandler;

	public BeaconRequest(String beaconURL, String appGuid, String srcAppVersion,
	    AppInfo appInfo, Handler handler){
		mHandler = handler;
		mApiUrl = beaconURL;
		mAppGuid = appGuid;
		mSrcAppVersion = srcAppVersion;
		mAppInfo = appInfo;
	}
	
    public void run() {
        if(mHandler == null) {
        	dequeue();
        	return;
        }

		HttpClient httpClient = null;
		BufferedReader rd = null;
		try {
			mHandler.sendMessage(Message.obtain(mHandler, REQUEST_STARTED, mApiUrl));
			httpClient= new DefaultHttpClient();						

			// Both the read and connect timeouts are 10000 ms, so a stalled connection fails after
			// ten seconds and is reported as REQUEST_ERROR.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 10000);
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

			HttpGet getApiCall = new HttpGet(mApiUrl);
			// With id "a", version "1", source version "2" and GUID "g", the header becomes
			// "a/1/2/g/Android".
			getApiCall.setHeader("User-Agent", 
			    String.format("%s/%s/%s/%s/Android", 
			        mAppInfo.getId(), mAppInfo.getVersion(), mSrcAppVersion, mAppGuid));
			getApiCall.setHeader("Accept-Language", "en-us");

			HttpResponse httpResponse = httpClient.execute(getApiCall);
			int status = httpResponse.getStatusLine().getStatusCode();
			// Only 2xx counts as success; a 304 or 404 is thrown here and reported through the
			// catch below.
			if(status < 200 || status >= 300) {
				throw new IOException("HTTP status " + status);
			}
			HttpEntity entity = httpResponse.getEntity();

			rd = new BufferedReader(new InputStreamReader(
			    entity.getContent(), "UTF-8"));
			String line = null;
			StringBuffer buffer = new StringBuffer();
			// readLine drops line terminators, so a multi-line body arrives joined without
			// newlines.
			while((line = rd.readLine()) != null) {
				buffer.append(line);			    
			}
			Message msg = Message.obtain(mHandler, REQUEST_SUCCEEDED, buffer.toString());
			mHandler.sendMessage(msg);
		}
	    catch(Exception e) {
			// Any exception, including the status check above, becomes a single REQUEST_ERROR
			// message whose object is the exception.
			mHandler.sendMessage(Message.obtain(mHandler, REQUEST_ERROR, e));
		}
		finally {
			IOUtilities.closeQuietly(rd);
			// The client is still null if sending the start message threw before it was created.
			if(null != httpClient) {
				httpClient.getConnectionManager().shutdown();
			}
			dequeue();
		}
    }
			
}
