/*
 * Builds a POST that reports a card reader's installed software to the server and asks for update
 * instructions. The constructor captures the EMV config stage from SDKCore, the reader metadata
 * and an opaque update payload. getURI places the reader model, the merchant country and that
 * stage into the path and query. getPayloadAsString assembles a components array from the OS
 * version, the MPI version and the list of EMV config files, and HereUpdateInstructionResponse
 * parses the reply.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.EMVConfigFile;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HereUpdateInstructionRequest extends AbstractHereJsonRequest {

    private static final String LOG_TAG = HereUpdateInstructionRequest.class.getSimpleName();
    /**
     * Read once at construction, so a stage change made after the request is built does not reach
     * the URI or the body.
     */
    private final String mEnvironment;
    private MiuraMetaData mDeviceData;
    private String mPiggybackJson;
    /**
     * Sent as updateCompatibilityVersion in every body that has device data.
     */
    private static final int UPDATE_COMPATABILITY_VERSION = 1;

    public HereUpdateInstructionRequest(MiuraMetaData deviceData, String piggybackJsonPayload) {
        mEnvironment = SDKCore.getEMVConfigStage();
        mDeviceData = deviceData;
        mPiggybackJson = piggybackJsonPayload;
    }

    /**
     * URI for the request
     */
    @Override
    public String getURI() {
        String uriFormat = "/webapps/hereapi/merchant/v1/cardReaderDevice/%s/%s?country=%s&environment=%s";
        String countryCode = MerchantUtil.getActiveMerchantCountryCode();
        // Example: model "X1", country "GB" and stage "prod" give
        // ".../cardReaderDevice/miura/X1?country=GB&environment=prod" after the base URI. The
        // values are inserted without URL encoding. This line dereferences mDeviceData, so it
        // needs non-null device data even though getPayloadAsString tolerates null.
        String uri = String.format(uriFormat, "miura", mDeviceData.getModel(), countryCode,
                mEnvironment);
        return AllServers.getHereAPIBaseURI() + uri;
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public ServiceRequest.RequestMethod getRequestMethod() {
        return ServiceRequest.RequestMethod.POST;
    }

    @Override
    public String getPayloadAsString() {

        JSONObject createRequest = new JSONObject();
        try {
            JSONArray components = new JSONArray();

            // With null device data the body is the empty object "{}".
            if(mDeviceData !=null) {

                addComponent("Miura_OS", "Miura_OS", mDeviceData
                        .getOSVersion(), components);

                addComponent("Miura_MPI", "Miura_MPI", mDeviceData
                        .getMPIVersion(), components);

                // Array order is OS, then MPI, then one config entry that holds every EMV config
                // file as a subcomponent.
                addConfig(mDeviceData, components);

                JSONObject deviceSoftwareInfo = new JSONObject();
                deviceSoftwareInfo.put("components", components);

                createRequest.put("deviceSoftwareInfo", deviceSoftwareInfo);
                // The payload is stored as a JSON string value, not parsed into an object, so it
                // appears escaped inside the body.
                createRequest.put("deviceUpdateInfo", mPiggybackJson);
                createRequest.put("updateCompatibilityVersion", UPDATE_COMPATABILITY_VERSION);

                JSONObject controlParameters = new JSONObject();
                controlParameters.put("stageSelection", mEnvironment);
            }

        } catch (JSONException exception) {
            // After a JSON error the partly filled object is still serialised below, so the body
            // carries whatever keys were added before the failure.
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of HereUpdateInstructionRequest. Exception: ",
                    exception);
        }

        String requestString = createRequest.toString();
        return requestString;
    }

    /**
     * Adds the config files as sub components of a single config component.
     * @return always an empty string
     */
    /*package*/ String addConfig(MiuraMetaData data, JSONArray components)
            throws JSONException {
        JSONObject subcomponent = null;
        JSONObject component = new JSONObject();
        JSONArray subComponents = new JSONArray();
        String piggybackJSON = "";

        String name = "";
        String version = "";
        ArrayList<EMVConfigFile> configFiles = data.getEMVConfigFiles();

        // Each config file becomes {"name", "version"}; an empty list still adds the config
        // component, with an empty subcomponents array.
        for (int i= 0; i<configFiles.size(); i++) {
            EMVConfigFile configFile = configFiles.get(i);
            name = configFile.getFileName();
            version = configFile.getFileVersion();

            subcomponent = new JSONObject();
            subcomponent.put("name", name);
            subcomponent.put("version", version);
            subComponents.put(subcomponent);
        }
        component.put("name", "Miura_CONFIG");
        component.put("subcomponents", subComponents);
        components.put(component);

        return piggybackJSON;
    }

    /**
     * Add a component to the JSON request
     */
    /*package*/ void addComponent(String name, String category, String version, JSONArray components)
            throws JSONException {
        // org.json's put with a null value removes the key, so a null version yields an entry that
        // has only a name.
        JSONObject component = new JSONObject();
        component.put("name", name);
        component.put("version", version);
        components.put(component);
    }
}
