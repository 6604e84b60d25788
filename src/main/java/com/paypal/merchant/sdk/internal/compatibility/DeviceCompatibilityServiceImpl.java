package com.paypal.merchant.sdk.internal.compatibility;

import android.os.Build;
import android.os.Handler;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.SDKService;
import com.paypal.merchant.sdk.internal.service.SDKServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.SDKUtils;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that decides which card readers this device supports. It caches the flags in the
 * "CompatibilityPreference" store and downloads the supported-phone list again while any reader
 * flag is false.
 */
public class DeviceCompatibilityServiceImpl implements DeviceCompatibilityService {
    private static final String LOG_TAG = "PPHSDK+DeviceCompatibilityServiceImpl";
    // Preference keys
    private static final String SUPPORTED_PHONE_LIST_MODIFIED_DATE = "supportedPhoneListModifiedDate";
    private static final String MODEL = "model";
    private static final String MANUFACTURER = "manufacturer";
    // Device details
    private static final String DEVICE_MODEL = Build.MODEL;
    private static final String DEVICE_MANUFACTURER = Build.MANUFACTURER;
    /**
     * A 20000 ms (20 s) limit, after which listeners are told the check finished even if no
     * response has been parsed.
     */
    private static final long COMPATIBILITY_CHECK_THRESHOLD_TIME_IN_MS = 20000;
    private SwiperCompatibility sSwiperCompatibility;
    /**
     * Starts true, so hasCompatibilityCheckFinished reports finished unless a download has
     * actually been started.
     */
    private boolean sDidFinishCompatibilityCheck = true;
    private static DeviceCompatibilityServiceImpl sInstance;
    private SDKService sService;

    private CopyOnWriteArrayList<CompatibilityCheckListener> mCompatibilityCheckListeners;

    private DeviceCompatibilityServiceImpl() {
        mCompatibilityCheckListeners = new CopyOnWriteArrayList<>();
        sService = SDKServiceImpl.getInstance();
    }

    @Override
    public void registerCompatibilityListener(CompatibilityCheckListener listener) {
        mCompatibilityCheckListeners.add(listener);
    }

    @Override
    public void unregisterCompatibilityListener(CompatibilityCheckListener listener) {

        if (mCompatibilityCheckListeners.contains(listener)) {
            mCompatibilityCheckListeners.remove(listener);
        }
    }

    /**
     * @return The singleton instance of the DeviceCompatibilityService
     */
    public synchronized static DeviceCompatibilityServiceImpl getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceCompatibilityServiceImpl();
        }

        return sInstance;
    }

    /**
     * Retrieves the json device compatibility map if the map has not already been downloaded
     * or if the modification date of the list has been updated
     */
    public void fetchDeviceCompatibilityMap() {
        //Check to see if map needs to be downloaded
        final Thread t = new Thread(new Runnable() {
            public void run() {
                if (isCompatibilityJsonDownloadRequired()) {
                    // Cleared only when a download starts. The parser or the threshold timer sets
                    // it back to true.
                    sDidFinishCompatibilityCheck = false;
                    String lastModDate = SDKUtils.getStringPreference("CompatibilityPreference",
                        SUPPORTED_PHONE_LIST_MODIFIED_DATE);
                    sService.getDeviceCompatibilityMap(new ServiceCallback<String>() {
                        @Override
                        public void invoke(String response) {
                            parseCompatibilityMapJson(response);
                        }
                    }, lastModDate);
                }
            }
        });

        // run() executes the runnable on the calling thread rather than starting a new one. The
        // flag is therefore already cleared before the timer below is posted.
        t.run();
        startCompatibilityCheckThresholdTimer();
    }

    // When the list is deemed non-cached, we send a network request to update the list.
    // The timer acts as a time limit so the credit card reader can't be disabled by the json being
    // downloaded from the server.
    private void startCompatibilityCheckThresholdTimer() {

        // new Handler() binds to the calling thread's Looper, so fetchDeviceCompatibilityMap must
        // be called on a thread that has one.
        Handler compatibilityCheckThreshold = new Handler();
        compatibilityCheckThreshold.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Listeners are signalled here only when the flag is still false once 20 s have
                // passed.
                if (!sDidFinishCompatibilityCheck) {
                    sDidFinishCompatibilityCheck = true;
                    signalCompatibilityCheckFinished();
                }
            }
        }, COMPATIBILITY_CHECK_THRESHOLD_TIME_IN_MS);
    }

    /**
     * Notifies all registered listeners for the compatibility check.  This is only done once.
     */
    public void signalCompatibilityCheckFinished() {

        // Listeners are cleared after one notification, so a later call reaches only listeners
        // registered since then.
        if (mCompatibilityCheckListeners != null && !mCompatibilityCheckListeners.isEmpty()) {
            for (CompatibilityCheckListener listener : mCompatibilityCheckListeners) {
                listener.onCompatibilityCheckFinished();
            }

            //Unregister all listeners so we only notify them once
            mCompatibilityCheckListeners.clear();
        }
    }

    private void parseCompatibilityMapJson(String json) {

        SwiperCompatibility swiperCompatibility = null;

        try {
            // A null or empty response leaves the cached compatibility and the finished flag
            // unchanged.
            if (StringUtil.isNotEmpty(json)) {
                JSONArray supportedPhones = new JSONArray(json);
                for (int i = 0; i < supportedPhones.length(); i++) {
                    // The first entry whose manufacturer and model both match, ignoring case,
                    // wins. A reader counts as supported only when its field is "Y" in any case.
                    // If a matched entry lacks one of these fields, JSONException abandons the
                    // whole parse.
                    JSONObject object = (JSONObject) supportedPhones.get(i);
                    if (doesModelMatch(object)) {
                        swiperCompatibility = new SwiperCompatibility(
                            object.getString("supportedForMagtek")
                                  .equalsIgnoreCase("Y"),
                            object.getString("supportedForRoamG3X")
                                  .equalsIgnoreCase("Y"),
                            object.getString("supportedForRoamG4X")
                                  .equalsIgnoreCase("Y"),
                            true);
                        break;
                    }
                }

                // A device absent from the list gets all three reader flags false and
                // found-in-list false.
                if (swiperCompatibility == null) {
                    // Default in case device not found
                    swiperCompatibility = new SwiperCompatibility(false);
                }

                sDidFinishCompatibilityCheck = true;
                setSwiperCompatibility(swiperCompatibility);
                // Order matters. The new model is published first. Next, the stored values are
                // copied to the "...Previously" keys and onto the object. Only then do the new
                // values overwrite the current keys. Swapping the last two steps would make the
                // previous values equal the new ones.
                setDefaultDeviceCompatibility();
                savePreviousCompatibilityPreferences(swiperCompatibility);
                saveNewCompatibilityPreferences(swiperCompatibility);
                signalCompatibilityCheckFinished();
            }
        } catch (JSONException e) {
            Logging.e(LOG_TAG, e.getMessage());
        }
    }

    private boolean doesModelMatch(JSONObject jsonModel) {

        boolean isDeviceMatched = false;

        try {
            // An entry missing either key logs an error and does not match, so the loop carries
            // on.
            if (DEVICE_MANUFACTURER.equalsIgnoreCase(jsonModel.getString(MANUFACTURER)) &&
                    DEVICE_MODEL.equalsIgnoreCase(jsonModel.getString(MODEL))) {
                isDeviceMatched = true;
            }
        } catch (JSONException e) {
            Logging.e(LOG_TAG, e.getMessage());
        }

        return isDeviceMatched;
    }

    private void setSwiperCompatibility(SwiperCompatibility swiperCompatibility) {
        sSwiperCompatibility = swiperCompatibility;
    }

    /**
     * Retrieves the swiper compatibility model for the current device
     *
     * @return The swiper compatibility object which defines what external card readers are
     * supported for the current device
     */
    @Override
    public SwiperCompatibility getSwiperCompatibility() {
        return sSwiperCompatibility;
    }

    private void setDefaultDeviceCompatibility() {
        DefaultCompatibility deviceCompatibility = new DefaultCompatibility(sSwiperCompatibility);
        SDKCore.setDeviceCompatibilityModel(deviceCompatibility);
    }

    /*
     * Sets the compatibility preferences from the previous download of the
     * supported phone json map onto the input object
     */
    private void savePreviousCompatibilityPreferences(SwiperCompatibility swiperCompatibility) {
        SDKUtils.setPreference("CompatibilityPreference",
                "supportedForMagtekPreviously", getMagtekSupportedFromPreference());
        SDKUtils.setPreference("CompatibilityPreference",
                "supportedForRoamG3XPreviously", getG3XSupportedFromPreference());
        SDKUtils.setPreference("CompatibilityPreference",
                "supportedForRoamG4XPreviously", getG4XSupportedFromPreference());
        SDKUtils.setPreference("CompatibilityPreference", "wasDeviceFoundInList",
                getDeviceFoundFromPreference());

        swiperCompatibility.setWasMagtekSupported(getMagtekSupportedFromPreference());
        swiperCompatibility.setWasG3XSupported(getG3XSupportedFromPreference());
        swiperCompatibility.setWasG4XSupported(getG4XSupportedFromPreference());
        swiperCompatibility.setWasDeviceFoundInList(getDeviceFoundFromPreference());
    }

    /*
     * Sets the new compatibility preferences from the parsed json object onto the corresponding
     * preferences
     */
    private void saveNewCompatibilityPreferences(SwiperCompatibility swiperCompatibility) {
        SDKUtils.setPreference("CompatibilityPreference", "supportedForMagtek",
                swiperCompatibility.isMagtekSupported());
        SDKUtils.setPreference("CompatibilityPreference", "supportedForRoamG3X",
                swiperCompatibility.isRoamG3XSupported());
        SDKUtils.setPreference("CompatibilityPreference", "supportedForRoamG4X",
                swiperCompatibility.isRoamG4XSupported());
        SDKUtils.setPreference("CompatibilityPreference", "isDeviceFoundInList",
                swiperCompatibility.isDeviceFoundInList());
    }

    /*
     * Checks to see if the supported phones json object needs to be re-downloaded from the server.
     * The list is downloaded again while any of the card readers is not marked as supported.
     *
     * @return true if the list needs to be re-downloaded, false otherwise
     */
    private boolean isCompatibilityJsonDownloadRequired() {

        boolean isCompatibilityJsonDownloadRequired = false;

        // On the first call the flags are rebuilt from the stored preferences.
        if (sSwiperCompatibility == null) {
            //First time we are checking compatibility, so load the cached flags
            sSwiperCompatibility = new SwiperCompatibility(
                getMagtekSupportedFromPreference(),
                getG3XSupportedFromPreference(),
                getG4XSupportedFromPreference(),
                getDeviceFoundFromPreference());
        }

        // The default model is published from the cached flags before any download, so a model
        // exists while the request is pending.
        setDefaultDeviceCompatibility();

        // A download is needed while any of the three readers is unsupported. The found-in-list
        // flag plays no part. Once all three are true, this check never requests the list again.
        if (!sSwiperCompatibility.isMagtekSupported() ||
            !sSwiperCompatibility.isRoamG3XSupported() ||
            !sSwiperCompatibility.isRoamG4XSupported()) {

            isCompatibilityJsonDownloadRequired = true;
        }

        return isCompatibilityJsonDownloadRequired;
    }

    private boolean getMagtekSupportedFromPreference() {
        return SDKUtils.getBooleanPreference("CompatibilityPreference", "supportedForMagtek");
    }

    private boolean getG3XSupportedFromPreference() {
        return SDKUtils.getBooleanPreference("CompatibilityPreference", "supportedForRoamG3X");
    }

    private boolean getG4XSupportedFromPreference() {
        return SDKUtils.getBooleanPreference("CompatibilityPreference", "supportedForRoamG4X");
    }

    private boolean getDeviceFoundFromPreference() {
        return SDKUtils.getBooleanPreference("CompatibilityPreference", "isDeviceFoundInList");
    }

    @Override
    public boolean hasCompatibilityCheckFinished() {
        return sDidFinishCompatibilityCheck;
    }
}
