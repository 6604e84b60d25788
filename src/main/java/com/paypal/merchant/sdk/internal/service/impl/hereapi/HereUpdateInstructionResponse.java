/*
 * Turns the server's update-instruction reply into a list of software update modules and a flag
 * that says whether an update is required. onSuccess builds one module for each entry of the
 * "modules" array. onFailure records a ServiceError that carries the raw body. Callers read
 * getSoftwareModules and isUpdateRequired after one of these callbacks has run.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HereUpdateInstructionResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = HereUpdateInstructionResponse.class.getSimpleName();
    private final String mModulesTag = "modules";
    private ArrayList<MiuraSoftwareUpdateModule> mSoftwareUpdateModules;
    /**
     * Stays false unless the reply holds a non-empty modules array.
     */
    private boolean mIsUpdateRequired = false;

    public HereUpdateInstructionResponse() {
        super();
    }

    @Override
    public void onSuccess(JSONObject response) {
        isSuccess = true;
        // Recreated on each success, so the list is empty rather than null when there are no
        // modules; before onSuccess runs the getter returns null.
        mSoftwareUpdateModules = new ArrayList<MiuraSoftwareUpdateModule>();
        try {
            JSONArray modules = response.optJSONArray(mModulesTag);
            if ((modules != null) && (modules.length() > 0)) {
                // When modules are present but the flag is missing, it defaults to true.
                mIsUpdateRequired = response.optBoolean("isupdaterequired", true);
                for (int i = 0; i < modules.length(); i++) {
                    JSONObject module = (JSONObject)modules.get(i);
                    mSoftwareUpdateModules.add(new MiuraSoftwareUpdateModule(module));
                }
            }
        } catch (JSONException ex) {
            // If parsing fails partway, modules already added stay in the list while both flags
            // are reset to false.
            Logging.e(LOG_TAG, " Exception in onSuccess of HereUpdateInstructionResponse. Exception: ", ex);
            isSuccess = false;
            mIsUpdateRequired = false;
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
        // The error uses code "-1" and carries the raw body, decoded with the platform default
        // charset.
        addError(new ServiceError("-1", "Error calling take payment.",
                new String(response.data)));
    }

    public ArrayList<MiuraSoftwareUpdateModule> getSoftwareModules() {
        return mSoftwareUpdateModules;
    }

    public boolean isUpdateRequired() {
        return mIsUpdateRequired;
    }
}
