/*
 * Both public methods build a request and pass it to fetch, which wraps it in a ServiceCall whose
 * result is the raw response text. The callback therefore gets the document as it was received,
 * with no parsing, or null on failure.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.service.impl.hereapi.DeviceCompatibilityMapRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereResourceRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereTextResponse;

/**
 * Singleton that fetches the SDK's feature map and device compatibility list from the Here API.
 */
public class SDKServiceImpl implements SDKService {

    private static final SDKService sInstance = new SDKServiceImpl();

    public static SDKService getInstance() {
        return sInstance;
    }

    private SDKServiceImpl() {
    }

    @Override
    public void getFeatureMap(ServiceCallback<String> callback) {
        // The base URI is read again on each call, so a change to the current server set takes
        // effect on the next fetch.
        fetch(new HereResourceRequest(AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/sdk/featureMap",
                "FeatureMapRequest"), callback);
    }

    @Override
    public void getDeviceCompatibilityMap(ServiceCallback<String> callback, String lastModifiedDate) {
        // The date goes to the request unchanged, and the request alone decides how it is used.
        fetch(new DeviceCompatibilityMapRequest(lastModifiedDate), callback);
    }

    private void fetch(ServiceRequest request, ServiceCallback<String> callback) {
        new ServiceCall<HereTextResponse, String>(request, new HereTextResponse(), callback) {
            @Override
            String getResult(HereTextResponse response) {
                // The text is returned unparsed, and callers do any interpretation.
                return response.getText();
            }
        }.submit();
    }
}
