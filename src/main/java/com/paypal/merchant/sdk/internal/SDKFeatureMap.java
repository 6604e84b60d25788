package com.paypal.merchant.sdk.internal;

import android.content.Context;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.service.SDKService;
import com.paypal.merchant.sdk.internal.service.SDKServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for the following tasks:
 *
 * 1. Maintain the MCC (Merchant Category Code) capture tolerances and the per-country contactless limits.
 * 2. Maintain the min SDK version, that needs to be supported.
 *
 * It also holds global feature settings for, for instance, controlling the volume of firehose logging.
 *
 * The feature map is loaded in the following order:
 *
 * 1. Read the SDK's bundled JSON file.
 * 2. If a feature map file exists on local storage, use it instead.
 * 3. Request the feature map from PayPal's server. If its version is later than the in-memory one, overwrite the
 *    local file with the remote one and also set the in-memory JSON with the remote JSON.
 *
 * Whenever a value needs to be looked up, the in-memory JSON is used.
 */

public class SDKFeatureMap {

    /**
     * Tag for all log output from this class.
     */
    private static final String LOG_TAG = SDKFeatureMap.class.getSimpleName();

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static SDKFeatureMap sInstance;

    private SDKService mService;

    /**
     * Replaced as a whole only after a string parses as JSON, so a bad bundled, local or remote
     * map never clears one that parsed earlier.
     */
    private JSONObject mFeatureMapJson = null;

    /**
     * Refreshed from the ANDROID section each time a map parses. Stays null until a map with that
     * section has parsed.
     */
    private String mMinSDKVersion = null;

    private static final String US_COUNTRY_CODE_KEY = "US";

    private static final String GB_COUNTRY_CODE_KEY = "GB";

    private static final String AU_COUNTRY_CODE_KEY = "AU";

    /**
     * Returned as text when there is no MCC code, no MCC table, no entry for the code, or an empty
     * entry.
     */
    private static final String DEFAULT_TOLERANCE_VALUE = "115";

    /**
     * Returned in place of a "*" tolerance entry.
     */
    private static final String MAX_TOLERANCE_VALUE = "500";

    private static final String MCC_CODES_KEY = "MCC_CODES";

    private static final String GLOBAL_SECTION_KEY = "GLOBAL";

    private static final String ANDROID_SECTION_KEY = "ANDROID";

    private static final String CONTACTLESS_LIMIT_KEY = "CONTACTLESS_LIMIT";

    private static final String MIN_SDK_VERSION_KEY = "minSDKVersion";

    private static final String FEATURE_MAP_VERSION_KEY = "VERSION";

    private static final String FEATURE_MAP_FILE = "featureMap";

    /**
     * Default constructor
     */
    private SDKFeatureMap() {
        // The service is looked up once, when the singleton is created.
        mService = SDKServiceImpl.getInstance();
    }

    /**
     * Gets the instance.
     *
     * @return the singleton instance of this class
     */
    public synchronized static SDKFeatureMap getInstance() {
        // Synchronized so that concurrent first calls still create only one instance.
        if(sInstance == null) {
            sInstance = new SDKFeatureMap();
        }
        return sInstance;
    }

    /**
     * Loads the bundled feature map, then the one on local storage if present, and requests the remote one.
     */
    public void initialize() {
        // The bundled map is parsed first, so a local file that fails to parse leaves the bundled
        // values in place.
        String featureMapString = StringUtil.getStringFromResource(R.raw.sdk_feature_map);
        setFeatureMapJson(featureMapString);
        File featureMapFile = getFeatureMapFileInStorage();
        if(featureMapFile == null || !featureMapFile.exists()) {
            //we don't have to do anything, because the feature map hardcoded in the SDK will be used
        } else {
            // The local file, when present, wins over the bundled map.
            String localFeatureMap = getFeatureMapFileString();
            setFeatureMapJson(localFeatureMap);
        }
        // Requested last, so its version is compared against whichever map is now in memory.
        getRemoteFeatureMap();
    }

    /**
     * Call to PayPal's server to get the feature map.
     */
    private void getRemoteFeatureMap() {
        mService.getFeatureMap(new ServiceCallback<String>() {
            @Override
            public void invoke(String remoteFeatureMap) {
                setRemoteJsonContent(remoteFeatureMap);
            }
        });
    }

    /**
     * Method to set the class level JSON object. In case of any error while parsing, the previous value is kept.
     * @param remoteFeatureMap JSON string to be set
     */
    private void setFeatureMapJson(String remoteFeatureMap) {
        try {
            mFeatureMapJson = new JSONObject(remoteFeatureMap);
            // Runs only after a successful parse, so the cached min SDK version always comes from
            // the current map.
            setMinSDKVersion();
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Unable to parse the feature map json", e);
        }
    }

    /**
     * Method to set remote JSON content received from PayPal's server
     * @param remoteFeatureMap JSON string returned by the server
     */
    private void setRemoteJsonContent(String remoteFeatureMap) {
        // With no parsed map yet, a non-empty remote map is adopted without a version check and is
        // not written to storage.
        if(mFeatureMapJson == null && StringUtil.isNotEmpty(remoteFeatureMap)) {
            Logging.d(LOG_TAG, "mFeatureMapJson is NULL. Hence setting the feature map json with response");
            setFeatureMapJson(remoteFeatureMap);
        }
        else {
            // The local version is read back from the in-memory map, whether it came from the
            // bundled resource, the file or an earlier remote response.
            String localFeatureMap = mFeatureMapJson.toString();
            int compareResult = compareFileVersions(localFeatureMap, remoteFeatureMap);
            // A negative result means the remote version is higher, e.g. local 3 and remote 3.5
            // give -1. 2 and 2.0 compare equal, so an equal version is not adopted.
            if (compareResult < 0 && StringUtil.isNotEmpty(remoteFeatureMap)) {
                // Written before it is set in memory, so the next initialize starts from this map.
                writeRemoteJsonToFileStorage(remoteFeatureMap);
                setFeatureMapJson(remoteFeatureMap);
            }
        }
    }

    /**
     * Method to cache the current min SDK version from the feature map
     */
    private void setMinSDKVersion() {
        JSONObject androidSettings = getAndroidSettingsJson();
        if(androidSettings != null) {
            // optString gives an empty string, not null, when the key is absent. That empty value
            // then replaces the cached one.
            String minSdkVersion = androidSettings.optString(MIN_SDK_VERSION_KEY);
            if(minSdkVersion != null) {
                mMinSDKVersion = minSdkVersion;
            }
        }
    }

    /**
     * Gets the current min SDK version
     * @return String that gives the min SDK version
     */
    public String getMinSDKVersion() {
        return mMinSDKVersion;
    }

    /**
     * Gets the contactless limit for the active merchant based on the geographical region.
     * If the contactless limit is empty or null, then zero will be given. If the limit is
     * asterisk, then return the merchant's maximum card charge allowed.
     *
     * @return contactless limit
     */
    public BigDecimal getContactlessLimit() {
        String merchantCountryCode = MerchantUtil.getActiveMerchantCountryCode();
        String contactlessLimit = getContactlessLimit(merchantCountryCode);
        return processContactlessLimit(contactlessLimit);
    }

    /**
     * Indicates if the contactless limit is infinite or not.
     *
     * @param contactlessLimit limit that needs to be checked
     * @return boolean indicating if the contactless limit is infinite or not
     */
    private boolean isInfiniteLimit(String contactlessLimit) {
        // Exact match on "*". Unlike tolerance values, no trimming is done.
        return contactlessLimit.equalsIgnoreCase("*");
    }

    /**
     * Processes the String representation of the contactless limit and then returns the BigDecimal value.
     *
     * @param contactlessLimit String representation of the contactless limit
     * @return BigDecimal value of the contactless limit
     */
    private BigDecimal processContactlessLimit(String contactlessLimit) {
        BigDecimal ctlLimit = BigDecimal.ZERO;
        // A null or empty limit, including a country with no entry, yields zero.
        if(StringUtil.isNotEmpty(contactlessLimit)) {
            // "*" maps to the active merchant's maximum card charge, but only when the merchant
            // and its payment limits are both present; otherwise it yields zero.
            if(isInfiniteLimit(contactlessLimit) && SDKCore.getActiveMerchant() != null
                    && SDKCore.getActiveMerchant().getPaymentLimits() != null) {
                ctlLimit = SDKCore.getActiveMerchant().getPaymentLimits().getMaxCardChargeAllowed();
            } else if(!isInfiniteLimit(contactlessLimit)) {
                // Any other value is parsed as a decimal amount, e.g. "100.00".
                ctlLimit = new BigDecimal(contactlessLimit);
            }
        }
        return ctlLimit;
    }

    /**
     * Gets the tolerance per MCC code.
     * @param mccCode merchant MCC code
     * @return String representation of tolerance
     */
    public String getCaptureToleranceByMccCode(String mccCode) {
        String tolerance = DEFAULT_TOLERANCE_VALUE;

        if(StringUtil.isNotEmpty(mccCode)) {
            // The MCC table is always read from the US section, whatever the merchant's country.
            JSONObject mccCodeJson = getMccCodeJson();
            if(mccCodeJson != null) {
                // optString yields an empty string for an unknown code, which getTolerance turns
                // into the default.
                String toleranceValue = mccCodeJson.optString(mccCode);
                tolerance = getTolerance(toleranceValue);
            }
        }

        return tolerance;
    }

    /**
     * Extracts the whitelist that has been set in the feature map for firehose logging.
     *
     * @return arraylist of hashed emails that should be whitelisted for firehose logging
     */
    public ArrayList<String> getFirehoseLoggingWhitelist() {
        JSONObject globalSettings = getGlobalSettingsJson();
        if(globalSettings == null) {
            // Null means there is no GLOBAL section. An empty list means GLOBAL has no usable
            // "fhlem" array.
            return null;
        }

        ArrayList<String> whitelist = new ArrayList<>();
        try {
            JSONArray emailArray = globalSettings.getJSONArray("fhlem");
            for(int i = 0; i < emailArray.length(); i++) {
                // Every entry is stored as text, so a numeric entry becomes its string form.
                String hashedEmail = emailArray.get(i).toString();
                whitelist.add(hashedEmail);
            }
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Error while extracting the firehose logging whitelist.", e);
        }

        return whitelist;
    }

    /**
     * Gets MCC code JSON
     * @return JSON object containing mccCode JSON.
     */
    private JSONObject getMccCodeJson() {
        JSONObject mccJson = null;

        if(mFeatureMapJson != null) {
            try {
                mccJson = mFeatureMapJson.getJSONObject(US_COUNTRY_CODE_KEY)
                        .getJSONObject(MCC_CODES_KEY);
            } catch (JSONException e) {
                Logging.e(LOG_TAG, "Error while parsing the mcc code.", e);
            }
        }
        return mccJson;
    }

    /**
     * Gets global settings JSON
     * @return JSON object containing the global settings JSON.
     */
    private JSONObject getGlobalSettingsJson() {
        JSONObject mGlobalJson = null;

        if(mFeatureMapJson != null) {
            try {
                mGlobalJson = mFeatureMapJson.getJSONObject(GLOBAL_SECTION_KEY);
            } catch (JSONException e) {
                Logging.e(LOG_TAG, "Error while parsing the global settings.", e);
            }
        }
        return mGlobalJson;
    }

    /**
     * Gets Android specific settings JSON
     * @return JSON object containing the Android specific settings JSON.
     */
    private JSONObject getAndroidSettingsJson() {
        JSONObject mAndroidJson = null;

        if(mFeatureMapJson != null) {
            try {
                mAndroidJson = mFeatureMapJson.getJSONObject(ANDROID_SECTION_KEY);
            } catch (JSONException e) {
                Logging.e(LOG_TAG, "Error while parsing the android specific settings.", e);
            }
        }
        return mAndroidJson;
    }

    /**
     * Gets contactless limit for the given country code
     * @param countryCode obtained from the active merchant location information
     * @return String of contactless limit
     */
    private String getContactlessLimit(String countryCode) {
        String contactlessLimit = null;

        if(mFeatureMapJson != null) {
            try {
                // A missing country section or limit key is logged and yields null. getString also
                // turns a numeric limit into text.
                contactlessLimit = mFeatureMapJson.getJSONObject(countryCode)
                        .getString(CONTACTLESS_LIMIT_KEY);
            } catch (JSONException e) {
                Logging.e(LOG_TAG, "Error while parsing the contactless limits.", e);
            }
        }

        return contactlessLimit;
    }

    /**
     * Gets the feature map version for a given feature map json
     * @param featureMapJson feature map json
     * @return version as string
     */
    private String getFeatureMapVersion(String featureMapJson) {
        String version = null;
        if(StringUtil.isNotEmpty(featureMapJson)) {
            try {
                JSONObject json = new JSONObject(featureMapJson);
                // A missing VERSION or unparsable JSON gives null, which the comparison treats as
                // version zero.
                version = json.getString(FEATURE_MAP_VERSION_KEY);
            } catch (JSONException e) {
                Logging.e(LOG_TAG, "Error while parsing the version", e);
            }
        }
        return version;
    }

    /**
     * Returns the tolerance value based on the input.
     *
     * If the input to this function is null or empty, then DEFAULT_TOLERANCE_VALUE will be returned.
     * If it is asterisk, then MAX_TOLERANCE_VALUE will be returned.
     * In other cases, the same value will be returned.
     *
     * @param toleranceValue tolerance value.
     * @return the processed value
     */
    private String getTolerance(String toleranceValue) {
        if(StringUtil.isEmpty(toleranceValue)) {
            return DEFAULT_TOLERANCE_VALUE;
        } else if(toleranceValue.trim().equalsIgnoreCase("*")) {
            return MAX_TOLERANCE_VALUE;
        } else {
            return toleranceValue;
        }
    }

    /**
     * Obtains the feature map file stored on local storage, if any.
     *
     * @return File object for the featureMap file
     */
    private File getFeatureMapFileInStorage() {
        Context context = SDKCore.getContext();
        // The path is inside the app's private files directory. The file itself may not exist yet.
        return context.getFileStreamPath(FEATURE_MAP_FILE);
    }

    /**
     * Obtains feature map file content as a string.
     *
     * @return String of file contents
     */
    private String getFeatureMapFileString() {
        String merchantString = null;
        try {
            FileInputStream fis = SDKCore.getContext().openFileInput(FEATURE_MAP_FILE);
            merchantString = StringUtil.getStringFromStream(fis);
        } catch (Exception e) {
            // Any failure to open or read gives null.
            Logging.d(LOG_TAG, "feature map file could not be found on local storage");
        }
        return merchantString;
    }

    /**
     * Returns the result of comparing the two files
     * @param local local file contents as string
     * @param remote remote string
     * @return -1 if remote is greater, 0 if both are equal and 1 if remote is smaller than local
     */
    private int compareFileVersions(String local, String remote) {
        BigDecimal localFileVersion;
        BigDecimal remoteFileVersion;

        String localFileVersionString = getFeatureMapVersion(local);
        if(localFileVersionString != null) {
            localFileVersion = new BigDecimal(localFileVersionString);
        } else {
            // assign to zero if version field isn't found. this ensures that remote contents are updated locally
            localFileVersion = BigDecimal.ZERO;
        }

        String remoteFileVersionString = getFeatureMapVersion(remote);
        if(remoteFileVersionString != null) {
            remoteFileVersion = new BigDecimal(remoteFileVersionString);
        } else {
            // assign to zero if version field isn't found. this ensures that remote contents are NOT updated locally
            remoteFileVersion = BigDecimal.ZERO;
        }

        // The result comes straight from BigDecimal.compareTo, so it is -1, 0 or 1.
        return localFileVersion.compareTo(remoteFileVersion);
    }

    /**
     * Writes remote feature map json to file storage.
     *
     * @param remoteJson String representation of remote feature map json
     */
    private void writeRemoteJsonToFileStorage(String remoteJson) {
        try {
            // MODE_PRIVATE replaces any existing file rather than appending to it.
            FileOutputStream fos = SDKCore.getContext().openFileOutput(FEATURE_MAP_FILE, Context.MODE_PRIVATE);
            StringUtil.writeToFile(fos, remoteJson);
        } catch (FileNotFoundException e1) {
            Logging.d(LOG_TAG, "feature map file could not be saved on local storage");
        }
    }
}
