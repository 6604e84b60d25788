/*
 * Holds the SDK's process-wide static state: the Android context, credentials, the selected
 * server, location, the tracking service, the EMV config stage, the signature threshold and
 * assorted flags. init(context, serverName) has to run first, because most members read mContext,
 * merchantManager or mTrackingService, which it assigns. It sets up the service interfaces,
 * logging and the server table, stores an installation GUID in shared preferences, reads the app
 * version, registers a connectivity receiver, starts location and runs risk setup on a background
 * thread. Credentials are either set directly or parsed from a "sdk_token=<env>:<base64 JSON
 * array>" string, and parsing that string can also switch the server to sandbox or live.
 */
package com.paypal.merchant.sdk.internal;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import com.ebay.riskmodule.SourceApp;
import com.paypal.android.lib.riskcomponent.RiskComponent;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.MerchantManager.MerchantErrors;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.DeviceCompatibility;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityPrivate;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityServiceImpl;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.GooglePlayLocationServiceImpl;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchant.sdk.internal.service.LocationServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterface;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.tracking.TrackingListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// supporting class to get current state of the component
public class SDKCore {

	/**
	 * Prefix for every Logging call in this class; method names are appended to it.
	 */
	private static final String LOG_TAG = SDKCore.class.getSimpleName();

	/**
	 * Picked in init by getLocationServiceInstance, so getLocationService returns null until init
	 * has run.
	 */
	private static LocationService mLocationService = null; // Location Service
	/**
	 * Written only by setCredentials; in mock-server mode it holds a token-only OAuthCredentials
	 * in place of the caller's value.
	 */
	private static Credentials sCredentials;
	private static DeviceCompatibilityPrivate sDeviceCompatibility;
	/**
	 * Supplies the default country, and the per-country currency that getDefaultCurrency falls
	 * back to.
	 */
	private static PerCountryInterface m_pci = new PerCountryInterfaceImpl();
	/**
	 * Read only through isDebug. It gates the mock server flag, the mock tokens, EMV stage
	 * overrides and the SSL setup in init.
	 */
	private static boolean mSDKDebugFlag = false; // Used for SDK debugging. Default value
													// is set to false
	private static String sdkVersion = "1.6.6"; // Current version of the SDK. Update this for every release 
	private static boolean isNetworkAvailable = true;
	/**
	 * setOptionalEMVConfigJSON appends to this list and nothing here clears it, so repeated calls
	 * add duplicates. getEMVConfigStages hands out this same list.
	 */
	private static ArrayList<String> sEMVConfigStages = new ArrayList<>();
	/**
	 * Singleton receiver that initNetworkConnectivityReceiver registers for CONNECTIVITY_ACTION
	 * broadcasts.
	 */
	private static NetworkConnectivityReceiver mNetworkConnectivityReceiver = NetworkConnectivityReceiver
			.getInstance();
	/**
	 * Null means no stage has been chosen yet. getEMVConfigStage fills it lazily, and
	 * setEMVConfigStage(null) resets it so the next read recomputes it.
	 */
	private static String sEMVConfigStage = null;
	/**
	 * Reset to zero on every init, so a value set before init is lost.
	 */
	private static BigDecimal mSignatureThreshold;
	private static double mLastKnownLatitude;
	private static double mLastKnownLongitude;
	// This boolean value helps with enabling and disabling Miura simulation.
	private static boolean mIsMiuraEmulationForAutomationTestingEnabled = false;
	/**
	 * Only has an effect together with the debug flag, because isMockServerBeingUsed ANDs the two.
	 */
	private static boolean mIsMockServerBeingUsed = false;
	private static boolean mEnableContactlessPayments = true;
	private static String mLoggingGuid;
	/**
	 * Volley-backed service interface, fetched and initialised during init.
	 */
	private static ServiceInterface volleyServiceInterface;

	/**
	 * TrackingService as tracking payments to misc info for the lifetime of the
	 * app
	 */
	private static TrackingService mTrackingService;
	/**
	 * Set at the start of init. Before that, isNetworkAvailable and every preference helper
	 * dereference null and throw NullPointerException.
	 */
	private static Context mContext;
	/**
	 * versionName read from PackageManager by setApplicationInfo; it stays null if that lookup
	 * fails.
	 */
	private static String mVersion;
	/**
	 * Chosen by setMerchantCountryForMock and substituted for real credentials by setCredentials
	 * while the mock server is in use.
	 */
	private static String sFakeAccessTokenForMockServer;
	private static String mAppID; // application id

	/**
	 * Application version set through setApplicationVersion. Used by
	 * getVersion when the package version is not available.
	 */
	private static String mVersionForAutomatedTestRunner;

	/**
	 * Blocks instantiation from outside the class; callers use the static members.
	 */
	private SDKCore() {
	}

	/**
	 * Fixed access tokens used for the mock server, one per supported country.
	 */
	private static final String MOCK_ACCESS_TOKEN_US_ACCOUNT = "SDK_SIMULATOR_ACCESS_TOKEN_US_ACCOUNT";
	private static final String MOCK_ACCESS_TOKEN_UK_ACCOUNT = "SDK_SIMULATOR_ACCESS_TOKEN_UK_ACCOUNT";
	private static final String MOCK_ACCESS_TOKEN_AU_ACCOUNT = "SDK_SIMULATOR_ACCESS_TOKEN_AU_ACCOUNT";

	/**
	 * Assigned in init; getActiveMerchant and getDefaultCurrency throw NullPointerException before
	 * init.
	 */
	private static MerchantManager merchantManager;

	/**
	 * Queries ConnectivityManager at call time. With no active network, for example in airplane
	 * mode, getActiveNetworkInfo is null and the result is false.
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	public static void setNetworkAvailable(boolean isAvailable) {
		Logging.d(LOG_TAG + " setNetworkAvailable", "isAvailable : "
				+ isAvailable);
		isNetworkAvailable = isAvailable;
	}

	/**
	 * Stores the app ID before delegating, so it is already set while the rest of init runs.
	 */
	public static void init(Context context, String AppID, String serverName) {
		setAppID(AppID);
		init(context, serverName);
	}

	public static void init(Context context, String serverName) {
		// Stored first, because the install GUID, the version lookup, receiver registration and
		// the risk thread all read mContext.
		mContext = context;
		mSignatureThreshold = BigDecimal.ZERO;
		if (isDebug()) {
			nukeSSLErrors();
		}
		ServiceInterfaceImpl.getInstance().init(context);
		volleyServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
		volleyServiceInterface.init(context);
		Logging.init(context);
		// The server table is initialised before setNamedServer looks a server up in it by name.
		AllServers.Init();
		setNamedServer(serverName);
		// GUID and version are prepared before the risk thread starts, because that thread passes
		// both to RiskComponent.
		setupInstallGUID();
		setApplicationInfo();
		initNetworkConnectivityReceiver();
		// Uses the Google Play location service when its provider is enabled, and otherwise the
		// fallback LocationServiceImpl.
		mLocationService = getLocationServiceInstance();
		mLocationService.startLocationService();
		mLocationService.getCurrentLocation();
		merchantManager = MerchantManagerImpl.getInstance();
		// Fire the RiskInit asynchronously so that it doesnt block the UI
		Thread threadFireRiskInit = new Thread(new Runnable() {
			@Override
			public void run() {
				RiskComponent.getInstance().init(mContext, SDKCore
						.getInstallationGUID(), SourceApp.PAYPAL, SDKCore
						.getVersion());
			}
		});
		threadFireRiskInit.start();
		setupDebugFromProperty();
		SDKFeatureMap.getInstance().initialize();
		DeviceCompatibilityServiceImpl.getInstance()
				.fetchDeviceCompatibilityMap();
		// Set the MockServer related Data
		mTrackingService = TrackingService.getInstance();
		// This clears the flag that setNamedServer may have set above. After init the mock flag is
		// false until setNamedServer is called again.
		mIsMockServerBeingUsed = false;
	}

	/**
	 * Stores the model and getDeviceCompatibilityModel returns it, typed as the public
	 * DeviceCompatibility type.
	 */
	public static void setDeviceCompatibilityModel(
			DeviceCompatibilityPrivate compatibilityModel) {
		sDeviceCompatibility = compatibilityModel;
	}

	public static DeviceCompatibility getDeviceCompatibilityModel() {
		return sDeviceCompatibility;
	}

	private static LocationService getLocationServiceInstance() {
		return GooglePlayLocationServiceImpl.getInstance()
				.isLocationProviderEnabled() ? GooglePlayLocationServiceImpl
				.getInstance() : LocationServiceImpl.getInstance();
	}

	public static LocationService getLocationService() {
		return mLocationService;
	}

	/**
	 * Classpath resource path that setupDebugFromProperty loads.
	 */
	private static final String LOG_PROPERTIES_DIR = "raw/log.properties";

	private static void initNetworkConnectivityReceiver() {
		IntentFilter mIFNetwork = new IntentFilter();
		mIFNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getContext().registerReceiver(mNetworkConnectivityReceiver, mIFNetwork);
	}

	/**
	 * Add an {@link com.paypal.merchant.sdk.tracking.TrackingListener}.
	 */
	public static void addTrackingListener(TrackingListener trackingListener) {
		mTrackingService.addTrackingListener(trackingListener);
	}

	/**
	 * Remove an {@link com.paypal.merchant.sdk.tracking.TrackingListener}
	 */
	public static void removeTrackingListener(TrackingListener listener) {
		mTrackingService.removeTrackingListener(listener);
	}

	/**
	 * Returns the {@link TrackingService} set up in init.
	 */
	public static TrackingService getTrackingService() {
		return mTrackingService;
	}

	/**
	 * Sets the app ID and the server by name but, unlike setNamedServer, leaves the mock flag
	 * unchanged.
	 */
	public static void setServerUrl(String AppID, String serverName) {
		mAppID = AppID;
		AllServers.setServerToUseGivenServiceName(serverName);
	}

	/**
	 * A null name is ignored, leaving both the server and the mock flag unchanged. In debug mode,
	 * "mockserver" in any letter case sets the flag; any other name clears it.
	 */
	public static void setNamedServer(String serverName) {
		if (serverName != null) {
			// Set the Mock Server flag here
			if (isDebug() && serverName.equalsIgnoreCase("MockServer")) {
				mIsMockServerBeingUsed = true;
			} else {
				mIsMockServerBeingUsed = false;
			}
			AllServers.setServerToUseGivenServiceName(serverName);
		}
	}

	/**
	 * Has no effect outside debug mode. "uk" in any case selects the UK token, "AU" the AU token,
	 * and anything else, such as "CA", the US token. A null code throws NullPointerException in
	 * debug mode.
	 */
	public static void setMerchantCountryForMock(String countryCode) {
		if (isDebug()) {
			if (countryCode.equalsIgnoreCase("UK")) {
				sFakeAccessTokenForMockServer = MOCK_ACCESS_TOKEN_UK_ACCOUNT;
			} else if (countryCode.equalsIgnoreCase("AU")) {
				sFakeAccessTokenForMockServer = MOCK_ACCESS_TOKEN_AU_ACCOUNT;
			} else {
				sFakeAccessTokenForMockServer = MOCK_ACCESS_TOKEN_US_ACCOUNT;
			}
		}
	}

	public static Merchant getActiveMerchant() {
		return merchantManager.getActiveMerchant();
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getCurrentServerName() {
		return AllServers.getServerName();
	}

	public static boolean isLiveServer() {
		return AllServers.isLive();
	}

	/**
	 * Prefers the package version and falls back to the override only when the package version is
	 * null. For example, with mVersion "2.1" and an override of "9.9", the result is "2.1".
	 */
	public static String getVersion() {
		return mVersion == null && mVersionForAutomatedTestRunner != null ? mVersionForAutomatedTestRunner
				: mVersion;
	}

	/**
	 * On any failure the stack trace is printed and mVersion keeps its previous value.
	 */
	private static void setApplicationInfo() {
		PackageManager pm = mContext.getPackageManager();
		try {
			// Get the version for the application
			String packageName = mContext.getPackageName();

			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			mVersion = pi.versionName;
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	public static void setApplicationVersion(String applicationVersion) {
		mVersionForAutomatedTestRunner = applicationVersion;
	}

	public static String getAppID() {
		return mAppID;
	}

	public static void setAppID(String appID) {
		mAppID = appID;
	}

	public static String getLibraryDir() {
		return "lib";
	}

	/**
	 * Name of the private SharedPreferences file behind getStringPreference and setPreference.
	 */
	public static String getPrefsFile() {
		return "libPrefs";
	}

	public static PerCountryInterface getPerCountryInterface() {
		return m_pci;
	}

	/**
	 * Comes from the per-country interface, not from the active merchant.
	 */
	public static Country getCurrentCountry() {
		return m_pci.getDefaultCountry();
	}

	/**
	 * The active merchant's currency wins. With no merchant, or a merchant without a currency, it
	 * returns the currency mapped to m_pci's default country.
	 */
	public static Currency getDefaultCurrency() {
		Merchant merchant = merchantManager.getActiveMerchant();
		if (merchant != null && merchant.getMerchantCurrency() != null) {
			return merchant.getMerchantCurrency();
		}
		// TODO: This is a wrong place to reference default currency as per
		// country
		return m_pci.getCurrencyForCountry(getCurrentCountry());
	}

	private static final String INSTALL_GUID = "InstallationGUID";
	private static final String IS_DEBUG = "isDebug";
	private static final String SDK_VERSION = "sdkVersion";

	/**
	 * Generates a random UUID only when none is stored yet. Because preferences persist, later
	 * inits keep the same GUID.
	 */
	private static void setupInstallGUID() {
		if (getInstallationGUID() == null) {
			setPreference(mContext, INSTALL_GUID, UUID.randomUUID().toString());
		}
	}

	public static String getInstallationGUID() {
		return getStringPreference(mContext, INSTALL_GUID, null);
	}

	private static final String FORCE_UPGRADE_ON_NEXT_MEPDI = "ForceUpgradeOnNextMEPDI";

	/**
	 * Stored as a string. A missing key gives null, and new Boolean(null) is false; only "true",
	 * ignoring case, gives true.
	 */
	public static boolean getForceUpgradeOnNextMEPDI() {
		return new Boolean(getStringPreference(mContext,
				FORCE_UPGRADE_ON_NEXT_MEPDI, null));
	}

	/**
	 * Persisted as the string "true" or "false", which is what getForceUpgradeOnNextMEPDI parses.
	 */
	public static void setForceUpgradeOnNextMEPDI(boolean force) {
		setPreference(mContext, FORCE_UPGRADE_ON_NEXT_MEPDI, new Boolean(force)
				.toString());
	}

	public static boolean isDebug() {
		return mSDKDebugFlag;
	}

	// Loads the log properties file and logs its contents
	private static void setupDebugFromProperty() {
		Properties prop = new Properties();
		InputStream in = null;
		try {
			in = SDKCore.class.getClassLoader().getResourceAsStream(
					LOG_PROPERTIES_DIR);
			// If the resource is absent, the stream is null and load throws. The catch below logs
			// that, leaving prop empty.
			prop.load(in);

		} catch (Exception e) {
			Logging.e(LOG_TAG + " setupDebugFromProperty", "error: "
					+ e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
		// Logged whether or not loading succeeded; an empty set prints as {}.
		Logging.d(LOG_TAG + " setupDebugFromProperty", "prop: "
				+ prop.toString());
	}

	private static String getStringPreference(Context context, String key,
			String defaultValue) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				getPrefsFile(), Context.MODE_PRIVATE);
		return sharedPrefs.getString(key, defaultValue);
	}

	private static void setPreference(Context context, String key, String value) {
		SharedPreferences sharedPrefs = context.getSharedPreferences(
				getPrefsFile(), Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsPrivateEditor = sharedPrefs.edit();
		prefsPrivateEditor.putString(key, value);
		// commit writes synchronously, so a read right after this call sees the new value.
		prefsPrivateEditor.commit();
	}

	public static void setOptionalServerList(String serverListJson) {
		AllServers.setOptionalServerList(serverListJson);
	}

	public static Credentials getCredentials() {
		return sCredentials;
	}

	/**
	 * With the mock server active and a mock token chosen, the given credentials are replaced by
	 * an OAuthCredentials built from that token alone.
	 */
	public static void setCredentials(Credentials credentials) {
		if (isMockServerBeingUsed()
				&& StringUtil.isNotEmpty(sFakeAccessTokenForMockServer)) {
			sCredentials = new OAuthCredentials(sFakeAccessTokenForMockServer);
		} else {
			sCredentials = credentials;
		}
	}

	/**
	 * Expects "sdk_token=<sandbox|live>:<base64 of a JSON array [accessToken, expiresIn,
	 * refreshUrl]>". Every failure calls responseHandler.onError and returns null. The built
	 * credentials are returned but not stored, so the caller must still pass them to
	 * setCredentials.
	 */
	public static Credentials setCredentialsFromCompositeStrFromMidtierServer(
			String compositeStringFromMidtierServer,
			DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
		final String token_identifier = "sdk_token=";
		StringTokenizer st = new StringTokenizer(
				compositeStringFromMidtierServer, ":");

		// StringTokenizer skips empty tokens, so "sdk_token=live::" counts as a single token and
		// is rejected here.
		if (st != null && st.countTokens() < 2) {
			Logging.e(LOG_TAG,
					"setCredentialsFromCompositeStringFromMidtierServer total tokens is <2. Hence can not set the credentials. Size: "
							+ st.countTokens());
			responseHandler.onError(new PPError<MerchantErrors>(
					MerchantErrors.InsufficientCredentialsInformation));
			return null;
		}
		// Handle environment parsing
		String token = st.nextToken();

		if (StringUtil.isEmpty(token) || !token.startsWith(token_identifier)) {
			Logging.e(
					LOG_TAG,
					"setCredentialsFromCompositeStringFromMidtierServer first token is null or doesnt start with token identifier ("
							+ token_identifier + ")");
			responseHandler.onError(new PPError<MerchantErrors>(
					MerchantErrors.InvalidCredentialsFormat));
			return null;
		} else {
			// Example: "sdk_token=sandbox" yields "sandbox" and selects the Sandbox server. Any
			// other non-empty value, such as "qa", leaves the server unchanged.
			String environment = token.substring(token_identifier.length());
			final String sandbox_str = "sandbox";
			final String live_str = "live";
			if (StringUtil.isEmpty(environment)) {
				Logging.e(LOG_TAG,
						"setCredentialsFromCompositeStringFromMidtierServer environment is null or empty");
				responseHandler.onError(new PPError<MerchantErrors>(
						MerchantErrors.InvalidEnvironment));
				return null;
			}
			if (environment.equals(sandbox_str)) {
				SDKCore.setNamedServer(PayPalHereSDK.Sandbox);
			} else if (environment.equals(live_str)) {
				SDKCore.setNamedServer(PayPalHereSDK.Live);
			}
		}

		token = st.nextToken();
		if (StringUtil.isEmpty(token)) {
			Logging.e(LOG_TAG,
					"setCredentialsFromCompositeStringFromMidtierServer second token is null or empty");
			responseHandler.onError(new PPError<MerchantErrors>(
					MerchantErrors.InsufficientCredentialsInformation));
		}

		byte[] data;
		try {
			// Android Base64 with DEFAULT flags; malformed input throws IllegalArgumentException,
			// which is mapped to InvalidCredentialsFormat.
			data = Base64.decode(token, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			Logging.e(LOG_TAG,
					"setCredentialsFromCompositeStringFromMidtierServer second token is not valid Base64");
			responseHandler.onError(new PPError<MerchantErrors>(
					MerchantErrors.InvalidCredentialsFormat));
			return null;
		}
		OAuthCredentials credentials = null;
		boolean errorReported = false;
		// Decoded bytes are turned into text with the platform default charset before JSON
		// parsing.
		String text = new String(data);
		try {
			JSONArray token_array = new JSONArray(text);

			// The array must hold exactly three elements; two or four both fail with
			// InsufficientCredentialsInformation.
			if (token_array != null && token_array.length() != 3) {
				Logging.e(LOG_TAG,
						"setCredentialsFromCompositeStringFromMidtierServer accesstoken array size is !=3 which is wrong.");
				responseHandler.onError(new PPError<MerchantErrors>(
						MerchantErrors.InsufficientCredentialsInformation));
				errorReported = true;
				// The finally block still runs on this return, but errorReported stops it from
				// sending a second onError.
				return null;
			}
			String accesstoken = token_array.get(0).toString();
			// Any JSON type is turned into a string, so a numeric 28800 becomes "28800". Only the
			// access token and the refresh URL are checked for emptiness.
			String expires_in = token_array.get(1).toString();
			String refreshUrl = token_array.get(2).toString();
			if (StringUtil.isEmpty(accesstoken) || StringUtil.isEmpty(refreshUrl)) {
				Logging.e(LOG_TAG,
						"setCredentialsFromCompositeStringFromMidtierServer authtoken or refreshURL is null or empty");
				responseHandler.onError(new PPError<MerchantErrors>(
						MerchantErrors.InvalidCredentials));
				errorReported = true;
			} else {
				credentials = new OAuthCredentials(accesstoken, refreshUrl,
						expires_in);
			}
		} catch (JSONException e) {
			Logging.e(LOG_TAG,
					"setCredentialsFromCompositeStringFromMidtierServer JSONException while parsing the access tokens");
			e.printStackTrace();
		} finally {
			// Report invalid credentials when none could be built and no error was reported yet
			if (credentials == null && !errorReported) {
				responseHandler.onError(new PPError<MerchantErrors>(
						MerchantErrors.InvalidCredentials));
			}
		}
		return credentials;
	}

	/**
	 * Expects {"config_stages":[{"name":"..."}, ...]} and appends each name in order. A
	 * JSONException, such as a missing key, is logged and stops parsing; names added before it
	 * stay in the list.
	 */
	public static void setOptionalEMVConfigJSON(String stagesJSON) {
		try {
			JSONObject json = new JSONObject(stagesJSON);
			JSONArray jArray = json.getJSONArray("config_stages");
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jO = (JSONObject) jArray.get(i);
					String name = jO.getString("name");
					sEMVConfigStages.add(name);
				}
			}
		} catch (JSONException e) {
			Logging.d("PayPal", "Unable to parse server list: "
					+ e.toString());
		}
	}

	public static ArrayList<String> getEMVConfigStages() {
		return sEMVConfigStages;
	}

	private static final String SOFTWARE_REPO_LIVE = "production";
	private static final String SOFTWARE_REPO_LIVE_STAGE = "production-stage";
	private static final String SOFTWARE_REPO_STAGE_DEFAULT_VALUE = "dev-stage-1";
	
	/**
	 * On a live or sandbox server the first call picks "production", and otherwise "dev-stage-1".
	 * The result is cached, so a later server switch does not change it.
	 */
	public static String getEMVConfigStage() {
		if (sEMVConfigStage == null) {
			if (isLiveServer() || AllServers.isSandbox()) {
				sEMVConfigStage = SOFTWARE_REPO_LIVE;
			} else {
				sEMVConfigStage = SOFTWARE_REPO_STAGE_DEFAULT_VALUE;
			}
		}
		return sEMVConfigStage;
	}

	// Only in debug mode; on live or sandbox servers only null or the
	// production stages are accepted
	public static boolean setEMVConfigStage(String stage) {
		if (!isDebug()) {
			return false;
		}
		
		// Example: on sandbox, "dev-stage-1" returns false and "production-stage" is accepted. On
		// any other server every value is accepted.
		if((isLiveServer() || AllServers.isSandbox()) && 
		!(stage == null || stage.equals(SOFTWARE_REPO_LIVE) || stage.equals(SOFTWARE_REPO_LIVE_STAGE))) {
			return false;
		}
		
		sEMVConfigStage = stage;
		return true;
	}
	
	public enum SwitchableFeatures {
		HereApiSignatureOnTakePayment
	}

	public static boolean featureEnabled(SwitchableFeatures feature) {
		return false;
	}

	/**
	 * Stored as given, with no range check; the getters return the last values set.
	 */
	public static void setLastKnownLocation(double latitude, double longitude) {
		mLastKnownLatitude = latitude;
		mLastKnownLongitude = longitude;
	}

	public static double getLastKnownLatitude() {
		return mLastKnownLatitude;
	}

	public static double getLastKnownLongitude() {
		return mLastKnownLongitude;
	}

	/**
	 * The SDK's own version constant, as opposed to getVersion, which returns the host app's
	 * version.
	 */
	public static String getVersionString() {
		return sdkVersion;
	}

	public String getVersionShort() {
		String[] v = mVersion.split("[\\.]");
		return v.length >= 2 ? v[0] + "." + v[1]
				: v.length == 1 ? v[0] : null;
	}

	private static void nukeSSLErrors() {
		try {
			// Create a trust manager that does not validate certificate chains
			TrustManager[] trustAllCerts = new TrustManager[] { new X509TrustManager() {

				@Override
				public void checkClientTrusted(X509Certificate[] x509Certificates,
						String s) throws CertificateException {
				}

				@Override
				public void checkServerTrusted(X509Certificate[] x509Certificates,
						String s) throws CertificateException {
				}

				@Override
				public X509Certificate[] getAcceptedIssuers() {
					X509Certificate[] myTrustedAnchors = new X509Certificate[0];
					return myTrustedAnchors;
				}
			} };

			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustAllCerts, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());

			// Create all-trusting host name verifier
			HostnameVerifier allHostsValid = new HostnameVerifier() {
				public boolean verify(String arg0, SSLSession arg1) {
					return true;
				}
			};

			// Install the all-trusting host verifier
			HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
		} catch (Exception e) {

		}
	}

	/**
	 * Only turns the flag on; nothing in this class turns it off again.
	 */
	public static void setMiuraSimulationForAutomationTesting() {
		mIsMiuraEmulationForAutomationTestingEnabled = true;
	}

	public static boolean isMiuraEmulationForAutomationTestingEnabled() {
		return mIsMiuraEmulationForAutomationTestingEnabled;
	}

	/**
	 * Whether the mock server is in use; only ever true in debug mode.
	 */
	public static boolean isMockServerBeingUsed() {
		// always false unless debugging is enabled
		return isDebug() && mIsMockServerBeingUsed;
	}

	/**
	 * Overwritten with zero by the next init, so call this after init.
	 */
	public static void setSignatureThresholdValue(BigDecimal thresholdValue) {
		mSignatureThreshold = thresholdValue;
	}

	public static BigDecimal getSignatureThreshold() {
		return mSignatureThreshold;
	}

	/**
	 * Default is true. This sets the flag for contactless payments to either
	 * true or false.
	 */
	public static void enableContactlessPayments(boolean enable) {
		// Read back by isContactLessPaymentsEnabled; it starts out true.
		mEnableContactlessPayments = enable;
	}

	public static boolean isContactLessPaymentsEnabled() {
		return mEnableContactlessPayments;
	}

	/**
	 * Stored and returned as given, with no validation.
	 */
	public static void setLoggingGUID(String loggingGuid) {
		mLoggingGuid = loggingGuid;
	}

	public static String getLoggingGUID() {
		return mLoggingGuid;
	}

}
