/*
 * Keeps two lookup tables and turns them into request URLs: serversMap maps environment names to
 * base URLs, and apiMap maps each API key to a path, a live host and two ports. Init fills
 * serversMap with Sandbox and Live, plus a mock entry in debug builds, and builds the user-agent
 * and request-source strings; setOptionalServerList may add or replace environments.
 * setServerToUseGivenServiceName then copies one entry into hostEntry, which isLive, isSandbox,
 * isMockServer, getUrlForApi and the Utils host rewrites all read. Until an environment is chosen,
 * the calls that read hostEntry throw NullPointerException. All state is static and
 * unsynchronized.
 */
package com.paypal.merchant.sdk.internal.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server environments and the API endpoints the SDK talks to.
 */
public class AllServers {
	private static final String LOG_TAG = AllServers.class.getSimpleName();

	/**
	 * One apiMap row: livePort and liveHost are used only when the chosen environment is Live;
	 * stagePort is used for every other environment, whose host comes from hostEntry instead.
	 */
	static class ServiceAPIInfo {
		private String serviceName;
		private int livePort;
		private int stagePort;
		private String liveHost;

		private ServiceAPIInfo(String sn, int lp, int sp, String lh) {
			serviceName = sn;
			livePort = lp;
			stagePort = sp;
			liveHost = lh;
		}
	}

	/**
	 * Port value that tells getUrlForApi to leave the port out of the URL; only the
	 * BaseOnboardingUrl row uses it.
	 */
	public static final int INVALID_PORT_NUMBER = -1;

	/**
	 * Maps each API key to its service path, live and stage ports and live host.
	 */
	private static HashMap<String, ServiceAPIInfo> apiMap = new HashMap<String, ServiceAPIInfo>() {
		{
			put(DeviceInterrogationApiPath, new ServiceAPIInfo("/GMAdapter/DeviceInterrogation", 443, 10521, "https://mobileclient.paypal.com"));
			put(DeviceAuthenticateUserApiPath, new ServiceAPIInfo("/GMAdapter/DeviceAuthenticateUser", 443, 10521, "https://mobileclient.paypal.com"));
			put(GetBalanceReq2ApiPath, new ServiceAPIInfo("/GMAdapter/GMAdapter/GMGetBalanceReq2", 443, 10521, "https://mobileclient.paypal.com"));
			put(MerchantSetReaderApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantSetReader", 443, 10905, "https://svcs.paypal.com"));

			// Off Live, this row and the OAuth rows use port 11888, the same port
			// transformUrlOAuth adds for non-standard environments.
			put(MerchantInitializeApiPath, new ServiceAPIInfo("/v1/retail/initialize", 443, 11888, "https://api.paypal.com"));
			
			put(MerchantTakePaymentApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantTakePayment", 443, 10905, "https://svcs.paypal.com"));
			put(MerchantFinalizeTransactionApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantFinalizeTransaction", 443, 10905, "https://svcs.paypal.com"));
			put(MerchantCheckRefundEligibilityApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantCheckRefundEligibility", 443, 10905, "https://svcs.paypal.com"));
			put(MerchantCheckinApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantCheckin", 443, 10905,"https://svcs.paypal.com"));
			put(MerchantActivate, new ServiceAPIInfo("/MobileAcquiring/MerchantActivate", 443, 10905,"https://svcs.paypal.com"));
			put(MerchantGetPreferences, new ServiceAPIInfo("/MobileAcquiring/MerchantGetPreferences", 443, 10905,"https://svcs.paypal.com"));
			put(MerchantSetPreferences, new ServiceAPIInfo("/MobileAcquiring/MerchantSetPreferences", 443, 10905,"https://svcs.paypal.com"));
			put(MerchantGetReaderStatus, new ServiceAPIInfo("/MobileAcquiring/MerchantGetReaderStatus", 443, 10905,"https://svcs.paypal.com"));
			put(MerchantSendReceipt, new ServiceAPIInfo("/MobileAcquiring/MerchantSendReceipt", 443, 10905,"https://svcs.paypal.com"));
			put(MerchantRequestReader, new ServiceAPIInfo("/MobileAcquiring/MerchantRequestReader", 443, 10905, "https://svcs.paypal.com"));

			// Invoice Services.
			put(SearchInvoicesApiPath, new ServiceAPIInfo("/Invoice/SearchInvoices", 443, 10630, "https://svcs.paypal.com"));

			put(CancelInvoiceApiPath, new ServiceAPIInfo("/Invoice/CancelInvoice", 443, 10630, "https://svcs.paypal.com"));
			put(CreateInvoiceApiPath, new ServiceAPIInfo("/Invoice/CreateInvoice", 443, 10630, "https://svcs.paypal.com"));
			put(DeleteInvoiceApiPath, new ServiceAPIInfo("/Invoice/DeleteInvoice", 443, 10630, "https://svcs.paypal.com"));
			put(GetInvoiceDetailsApiPath, new ServiceAPIInfo("/Invoice/GetInvoiceDetails", 443, 10630, "https://svcs.paypal.com"));
			// This key, NVPRefund, NVPVoid, NVPCapture and TransactionDetailServerPath share the
			// path "/sd/nvp" on one host, so getUrlForApi returns the same URL for each of them.
			put(GetTransactionDetailsRequestApiPath, new ServiceAPIInfo("/sd/nvp", 443, 10905, "https://api-3t.paypal.com"));

			put(SearchInvoicesApiPath, new ServiceAPIInfo("/Invoice/SearchInvoices", 443, 10630, "https://svcs.paypal.com"));

			put(SendInvoiceApiPath, new ServiceAPIInfo("/Invoice/SendInvoice", 443, 10630, "https://svcs.paypal.com"));
			put(UpdateInvoiceApiPath, new ServiceAPIInfo("/Invoice/UpdateInvoice", 443, 10630, "https://svcs.paypal.com"));

			put(CustomerSearchMerchantsApiPath, new ServiceAPIInfo("/MobileAcquiring/CustomerSearchMerchants", 443, 10905, "https://svcs.paypal.com"));

			put(CustomerCheckinApiPath, new ServiceAPIInfo("/MobileAcquiring/CustomerCheckin", 443, 10905, "https://svcs.paypal.com"));
			
			put(MerchantGetLocationsApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantGetLocations", 443, 10905, "https://svcs.paypal.com"));
			
			put(MerchantSaveLocationApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantSaveLocation", 443, 10905, "https://svcs.paypal.com"));
			
			put(MerchantGetCustomerCheckinsApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantGetCustomerCheckins", 443, 10905, "https://svcs.paypal.com"));

			// DeviceConfig API. 
			put(GetDeviceUpdateInfoApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantGetDeviceUpdateInfo", 443, 10905, "https://svcs.paypal.com"));
			put(GetDeviceUpdateInstructionApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantGetDeviceUpdateInstruction", 443, 10905, "https://svcs.paypal.com"));
			put(MerchantInitReaderApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantInitializeReader", 443, 10905, "https://svcs.paypal.com"));

			// calendar
			put(CalAddEventApiPath, new ServiceAPIInfo("/MobileAcquiring/CalAddEvent", 443, 10905, "https://svcs.paypal.com"));

			//refund transaction
			put(NVPRefundApiPath, new ServiceAPIInfo("/sd/nvp", 443, 10905, "https://api-3t.paypal.com"));

			// pending checkin
			put(MerchantGetCustomerCheckinsApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantGetCustomerCheckins", 443, 10905, "https://svcs.paypal.com"));
			put(MerchantCancelCheckinApiPath, new ServiceAPIInfo("/MobileAcquiring/MerchantCancelCheckin", 443, 10905, "https://svcs.paypal.com"));
			put(NVPVoidApiPath, new ServiceAPIInfo("/sd/nvp", 443, 10905, "https://api-3t.paypal.com"));
			put(NVPCaptureApiPath, new ServiceAPIInfo("/sd/nvp", 443, 10905, "https://api-3t.paypal.com"));
			put(MarkInvoiceAsRefundedApiPath, new ServiceAPIInfo("/Invoice/MarkInvoiceAsRefunded", 443, 10630, "https://svcs.paypal.com"));

			// OAuth and OAuth Challenges
			put(PreAuthenticationApiPath, new ServiceAPIInfo("/v1/oauth2/token", 443, 11888, "https://api.paypal.com"));
			
			put(AuthenticationApiPath, new ServiceAPIInfo("/v1/oauth2/login", 443, 11888, "https://api.paypal.com"));
			
			put(AuthenticationChallengeApiPath, new ServiceAPIInfo("/v1/oauth2/login-challenge", 443, 11888, "https://api.paypal.com"));
			
			//send image
			put(SendImagePath, new ServiceAPIInfo("/SecureAdaptiveStorage/PutImage", 443, 10630, "https://svcs.paypal.com"));

			put(GMAdapterPath, new ServiceAPIInfo("/GMAdapter/GMAdapter", 443, 10521, "https://mobileclient.paypal.com"));

			// transaction details
			put(TransactionDetailServerPath, new ServiceAPIInfo("/sd/nvp", 443, 10905, "https://api-3t.paypal.com"));
			
			// The path carries a query string; getUrlForApi appends it unchanged after the host
			// and port.
			put(AccountRecovery, new ServiceAPIInfo("/cgi-bin/webscr?cmd=_account-recovery&from=PayPalHere", 443, 10905, "https://www.paypal.com"));

			// SendReceipt holds the same string as MerchantSendReceipt, so this row overwrites the
			// one put under MerchantSendReceipt above, with identical values.
			put(SendReceipt, new ServiceAPIInfo("/MobileAcquiring/MerchantSendReceipt", 443, 10905, "https://svcs.paypal.com"));			
			put(BaseOnboardingUrl, new ServiceAPIInfo("/webapps/", INVALID_PORT_NUMBER, INVALID_PORT_NUMBER, "https://www.paypal.com"));
		}
	};

	public static final String MerchantActivate = "MerchantActivate";
	public static final String MerchantGetPreferences = "MerchantGetPreferences";
	public static final String MerchantSetPreferences = "MerchantSetPreferences";
	public static final String MerchantGetReaderStatus = "MerchantGetReaderStatus";
	public static final String MerchantSendReceipt = "MerchantSendReceipt";
	public static final String MerchantRequestReader = "MerchantRequestReader";

	/**
	 * Same text as MerchantSendReceipt, so both constants address one apiMap entry.
	 */
	public static final String SendReceipt = "MerchantSendReceipt";

	public static final String SearchInvoicesApiPath = "SearchInvoices";
	public static final String SendInvoiceApiPath = "SendInvoice";
	public static final String CreateInvoiceApiPath = "CreateInvoice";
	public static final String UpdateInvoiceApiPath = "UpdateInvoice";
	public static final String GetInvoiceDetailsApiPath = "GetInvoiceDetails";
	public static final String DeleteInvoiceApiPath = "DeleteInvoice";
	public static final String CancelInvoiceApiPath= "CancelInvoice";
	public static final String GetTransactionDetailsRequestApiPath = "GetTransactionDetailsRequest";
	public static final String MarkInvoiceAsRefundedApiPath = "MarkInvoiceAsRefunded";
		
	public static final String SendImagePath = "SendImage";
	public static final String GMAdapterPath = "GMAdapterPath";
	public static final String TransactionDetailServerPath = "TransactionDetailServerPath";
	public static final String AccountRecovery = "AccountRecovery";
	public static final String BaseOnboardingUrl = "BaseOnboardingUrl";
	
	public static final String MerchantInitializeApiPath = "MerchantInitialize";
	public static final String MerchantInitializeOAuthApiPath = "MerchantInitializeOAuthApiPath";
	
	public static final String DeviceInterrogationApiPath = "DeviceInterrogation";
	public static final String DeviceAuthenticateUserApiPath = "DeviceAuthenticateUser";
	public static final String GetBalanceReq2ApiPath = "GetBalanceReq2";
	public static final String MerchantSetReaderApiPath = "MerchantSetReader";
	public static final String MerchantTakePaymentApiPath = "MerchantTakePayment";
	public static final String MerchantFinalizeTransactionApiPath = "MerchantFinalizeTransaction";
	public static final String MerchantCheckRefundEligibilityApiPath = "MerchantCheckRefundEligibility";
	public static final String MerchantCheckinApiPath = "MerchantCheckin";
	public static final String CustomerSearchMerchantsApiPath = "CustomerSearchMerchants";
	public static final String CustomerCheckinApiPath = "CustomerCheckin";
	public static final String MerchantGetLocationsApiPath = "MerchantGetLocations";
	public static final String MerchantSaveLocationApiPath = "MerchantSaveLocation";
	public static final String MerchantGetCustomerCheckinsApiPath = "MerchantGetCustomerCheckins";
	public static final String MerchantCancelCheckinApiPath = "MerchantCancelCheckin";
	// Device Config
	public static final String GetDeviceUpdateInfoApiPath = "GetDeviceUpdateInfo";
	public static final String GetDeviceUpdateInstructionApiPath = "GetDeviceUpdateInstruction";
	public static final String MerchantInitReaderApiPath = "MerchantInitReader";

	// calendar
	public static final String CalAddEventApiPath = "CalAddEvent";
	
	public static final String NVPRefundApiPath = "NVPRefund";
	// void
	public static final String NVPVoidApiPath = "NVPVoid";
	//capture
	public static final String NVPCaptureApiPath = "NVPCapture";

	// OAuth
	public static final String PreAuthenticationApiPath = "PreAuthentication";

	public static final String AuthenticationApiPath = "Authentication";
	public static final String AuthenticationChallengeApiPath = "AuthenticationChallenge";

	/**
	 * The chosen environment as a name-to-base-URL entry from serversMap; null until
	 * setServerToUseGivenServiceName finds a match.
	 */
	private static Map.Entry<String, String> hostEntry;

	/**
	 * Appended after "-" as the last part of the request-source string.
	 */
	private static final String mCertificationLevel = "L0";
		
	/**
	 * Environment name to base URL, with no service path and no port. Names keep the case they
	 * were stored with; setServerToUseGivenServiceName ignores case when searching.
	 */
	private static HashMap<String, String> serversMap = new HashMap<String, String>();

	private AllServers() {}

    /**
     * Must run, with SDKCore's context available, before an environment is selected: selection
     * searches the map loaded here, and setupRequestSource reads package info from that context.
     * Calling it again re-puts the defaults over same-named entries and keeps any others.
     */
    public static void Init() {
        loadDefaultServers();
		setupUserAgent();
		setupRequestSource();
	}

	private static void loadDefaultServers() {
		try {
			// Entries are collected in a local map and copied with one putAll, so serversMap gets
			// none of them if building the list throws.
			final Map<String,String> localMap = new HashMap<String, String>();
			
			Logging.d(LOG_TAG, "loadDefaultServers adding sandbox and live");
			localMap.put(kSandboxService, "https://www.sandbox.paypal.com");

			localMap.put(kLiveService, "https://www.paypal.com");
			
			// The mock entry exists only in debug builds; elsewhere "MockServer" can be selected
			// only if setOptionalServerList added that name.
			if(SDKCore.isDebug()){
				Logging.d(LOG_TAG, "loadDefaultServers adding mock server");
				localMap.put(kMockServer, mMockServerUrl);
			}
            serversMap.putAll(localMap);
		} catch (RuntimeException re) {
			// Rethrown as a new RuntimeException with the cause kept, so a failure here stops Init
			// before the user agent and request source are set.
			Logging.e(LOG_TAG, "loadDefaultServers Exception while loading default server list: ", re);
			throw new RuntimeException("Unable to load default server list: " + re.getMessage(), re);
		}
	}
	
	public static final String kSandboxService = "Sandbox";
	public static final String kLiveService = "Live";
	public static final String kMockServer = "MockServer";
	/**
	 * Base URL of the mock environment; transformUrlOAuth compares its argument against it to
	 * leave the URL unchanged.
	 */
	public static final String mMockServerUrl = "https://stub-host.example/api";

	/**
	 * Both strings stay null until Init has run setupUserAgent and setupRequestSource.
	 */
	private static String mUserAgent;
	private static String mRequestSource;

	public static String getUserAgent() {
		return mUserAgent;
	}

	public static String getRequestSource() {
		return mRequestSource;
	}

	private static void setupUserAgent() {
		mUserAgent = "PPHSDK Android Volley";
	}

	private static void setupRequestSource() {
		Context context = SDKCore.getContext();
		// Kept when the package lookup throws; a lookup that succeeds but gives a null versionName
		// ends up as "NULL" through validateUserAgentParam.
		String appVersion = "0.0";
		try {
				PackageInfo pinfo;
				// context must be non-null: the finally block calls context.getPackageName()
				// again, outside the try.
				pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				appVersion = pinfo.versionName;
		} catch (Exception e) {
			// Any exception is logged and swallowed so the request source is still built with the
			// fallback version.
			Logging.e(LOG_TAG, "setupRequestSource: Exception while getting PackageInfo Exception: ",e);
		}finally {
			// Runs even when the lookup failed. appVersion is also passed through
			// validateUserAgentParam, like the other fields.
			String deviceMakeModel = new StringBuilder(Build.MANUFACTURER).append("-").append(Build.MODEL).toString();
			String deviceOSVersion =  Integer.toString(Build.VERSION.SDK_INT);
			String payPalProduct = "SDK";
			String payPalProductVersion = PayPalHereSDK.getVersionInfo();
			String appName = context.getPackageName();
			
			// Each field goes through validateUserAgentParam so none contains "_", which serves as
			// the separator between fields below.
			deviceMakeModel = validateUserAgentParam(deviceMakeModel);
			deviceOSVersion = validateUserAgentParam(deviceOSVersion);
			payPalProductVersion = validateUserAgentParam(payPalProductVersion);			
			appName = validateUserAgentParam(appName);
			appVersion = validateUserAgentParam(appVersion);
			
			
			// Example: make-model "Maker-M1", API level 30, SDK version "a_b", package
			// "com.example.app" and app version "x" give
			// "MPA-DEVICE_Android_Maker-M1_30_SDK_a.b_com.example.app_x-L0".
			mRequestSource = "MPA-DEVICE_Android_"
					+ deviceMakeModel + "_"
					+ deviceOSVersion + "_"
					+ payPalProduct + "_"
					+ payPalProductVersion +"_"
					+ appName +"_"
					+ appVersion + "-" + mCertificationLevel;
		}
	}
	
	/**
	 * Null or empty becomes the literal "NULL"; every "_" becomes ".", so "Maker_X" turns into
	 * "Maker.X".
	 */
	private static String validateUserAgentParam(String param){
		if(param == null || param.length() <= 0){
			param = "NULL";
		}
		    
		return param.replace("_", ".");
	}
	
	/**
	 * Expects {"servers":[{"name":..., "url":...}, ...]}; each name is put into serversMap, so a
	 * name equal to an existing key such as "Live" replaces that base URL. Parsing stops at the
	 * first JSONException, which is logged and not rethrown; entries put before it stay. A
	 * malformed string or a missing "servers" array adds nothing.
	 */
	public static void setOptionalServerList(String serverListJSON){
		
		try {
			JSONObject rootJSONObj = new JSONObject(serverListJSON);
			JSONArray arrOfServers = rootJSONObj.getJSONArray("servers");

			if (arrOfServers != null) {
				for (int i=0;i<arrOfServers.length();i++){ 
					// An element that is not a JSON object makes this cast throw
					// ClassCastException, which the catch below does not handle.
					JSONObject serverDesc = (JSONObject)arrOfServers.get(i);
					String name = serverDesc.getString("name");
					String url = serverDesc.getString("url");
					serversMap.put(name, url);
				} 

			}
		} catch (JSONException e) {
			Logging.d(LOG_TAG, "setOptionalServerList Exception while parsing server list: " + e.getMessage());
		}
	}
	/**
	 * Get the names of all configured servers (Sandbox, Live and any added through setOptionalServerList).
	 */
	public static String[] getAllConfiguredServers() {
		Set<String> allServersFound = serversMap.keySet();
		// Order follows HashMap iteration, which is neither sorted nor insertion order.
		return allServersFound.toArray(new String[0]);
	}
	
	/**
	 * Get all Servers. The key will be the server name (Sandbox, Live and any added through setOptionalServerList).
	 * The value will be the host URL. Note: It will not have the APIService name
	 * in the URL. Only the Base URL
	 */
	public static HashMap<String, String>  getAllConfiguredServersMap(){
		// Returns the map itself, not a copy, so a caller's changes alter what later selections
		// search.
		return serversMap;
	}
	
	/**
	 * Switch the environment to the given service. The service name is matched case-insensitively
	 * against the configured server names.
	 * 
	 * @param serviceName - A configured server name.
	 */
	public static void setServerToUseGivenServiceName(String serviceName){
		Set<Map.Entry<String, String>> entrySet = serversMap.entrySet();
			
			for (Map.Entry<String, String> entry : entrySet) {
				// Case-insensitive match; if two stored names differ only in case, whichever
				// HashMap iteration meets first wins. A null serviceName matches no key, since
				// equalsIgnoreCase(null) returns false.
				if(entry.getKey().equalsIgnoreCase(serviceName)){
					hostEntry = entry;
					Logging.d(LOG_TAG,"setServerToUseGivenServiceName setting the hostEntry: " + hostEntry);
					break;
				}
			}
			
		if(hostEntry == null){
			Logging.e(LOG_TAG, "setServerToUseGivenServiceName can not find the hostEntry. Hence throwing RuntimeException");
			throw new RuntimeException("Attempted to set host environment to a value not recognized. (Did you call Allservers.Init()?)");
		}
	}
	
	/**
	 * Reads hostEntry, so it throws NullPointerException until an environment is selected; isLive,
	 * isSandbox and isMockServer all go through it.
	 */
	public static String getServerName(){
		return hostEntry.getKey();
	}
	
	public static String getHereAPIBaseURI() {
		return hostEntry.getValue();
	}
	
	/**
	 * Matches by name, ignoring case, not by URL: an optional entry named "live" counts as Live
	 * whatever its URL.
	 */
	public static boolean isLive(){
		return getServerName().equalsIgnoreCase(kLiveService);
	}
	
	public static boolean isSandbox(){
		return getServerName().equalsIgnoreCase(kSandboxService);
	}

	public static boolean isMockServer() {
		return getServerName().equalsIgnoreCase(kMockServer);
	}

    /**
     * Host rewrites for OAuth and session URLs; both read the selected environment, so one must be
     * chosen first.
     */
    public static class Utils {
        /****
         * This method is for internal SDK use only!
         */
        public static String transformUrlOAuth( String baseServerURI ) {
            String url;
            if (isLive()) {
                url = baseServerURI.replace("www.", "api-m.");
            } else if (isSandbox()) {
                url = baseServerURI.replace("www.", "api.");
            } else if (baseServerURI.equals(mMockServerUrl)) {
                // This case is chosen by comparing the argument with the mock URL, not by the
                // selected server name.
                url = baseServerURI;
            } else {
                url = baseServerURI.replace(".com", ".com:11888");
            }
            return url;
        }

        public static String transformUrlSession( String baseServerURI ) {
            String url;
            // Live and mock URLs pass through unchanged.
            if (AllServers.isLive() || AllServers.isMockServer()) {
                url = baseServerURI;
            } else {
                url = baseServerURI.replace("https://www.", "https://api.");
                url = url.replace(".com:10905", ".com");
            }
            return url;
        }
    }
	
	/***
	 * Get the URL for the API
	 * @param apiKey - The key as defined in the AllServers API map
	 * @return - The URL for the given API. NULL if no API can be found for the given key in the APIMap.
	 */
	public static String getUrlForApi(String apiKey) {
		// Unknown keys return null before hostEntry is read, so this branch works even with no
		// environment chosen.
		ServiceAPIInfo urlDetails = apiMap.get(apiKey);
		if(urlDetails == null){
			return null;
		}
		else{
			// Live takes livePort and the row's own host; every other environment, mock included,
			// takes stagePort and the selected base URL.
			int port = isLive() ?urlDetails.livePort: urlDetails.stagePort; 

			String baseURL = isLive() ?urlDetails.liveHost: getHereAPIBaseURI(); 

			if(port==INVALID_PORT_NUMBER || isMockServer()){
				return String.format("%s%s",baseURL, urlDetails.serviceName);
			}
			else{
				return String.format(Locale.US, "%s:%d%s",baseURL, port, urlDetails.serviceName);
			}

		}
	}
}
