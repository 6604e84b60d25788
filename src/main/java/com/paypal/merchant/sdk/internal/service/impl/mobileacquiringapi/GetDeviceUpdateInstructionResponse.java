/*
 * Turns a JSON reply into the list of Miura software modules to install and a flag saying whether
 * an update is required. onSuccess marks success and rebuilds the list, while onFailure marks
 * failure and records an error holding the raw body. Before onSuccess runs, getSoftwareModules
 * returns null and isUpdateRequired returns false.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeviceUpdateInstructionResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = GetDeviceUpdateInstructionResponse.class.getSimpleName();
    private ArrayList<MiuraSoftwareUpdateModule> mSoftwareModules;
    private final String mModulesTag = "modules";
    /**
     * Stays false unless the reply carries at least one module.
     */
    private boolean mIsUpdateRequired = false;

    @Override
    public void onSuccess(JSONObject response) {
        // Success is set before parsing, so a JSONException part way through still leaves
        // isSuccess true, with only the modules read up to that point.
        isSuccess = true;
        mSoftwareModules = new ArrayList<MiuraSoftwareUpdateModule>();
        JSONObject moduleAtIndex;
        JSONArray modulesArray;
        try {
            modulesArray = response.optJSONArray(mModulesTag);
            if (null != modulesArray && 0 < modulesArray.length()) {
                // The flag is read only when the modules array is non-empty and defaults to true
                // when absent; an empty or missing array keeps it false.
                mIsUpdateRequired = response.optBoolean("isupdaterequired", true);
                for (int i = 0; i < modulesArray.length(); i++) {
                    moduleAtIndex = (JSONObject) modulesArray.get(i);
                    mSoftwareModules.add(new MiuraSoftwareUpdateModule(moduleAtIndex));
                }
            }
        } catch (JSONException ex) {
            Logging.e(LOG_TAG, "Exception in onSuccess of GetDeviceUpdateInstructionResponse. Exception: ", ex);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
        // The raw response bytes are turned into text with the platform default charset.
        addError(new ServiceError("-1", "DeviceUpdateInstruction failed!", new String(networkResponse.data)));
    }

    public ArrayList<MiuraSoftwareUpdateModule> getSoftwareModules() {
        return mSoftwareModules;
    }

    public boolean isUpdateRequired() {
        return mIsUpdateRequired;
    }
}
