package com.paypal.merchant.sdk.internal.service;

/**
 * Fetches the SDK's own configuration documents. Each callback gets the document as text, or null.
 */
public interface SDKService {

    void getFeatureMap(ServiceCallback<String> callback);

    /**
     * @param lastModifiedDate the date of the list already held, or null to always get the list
     */
    void getDeviceCompatibilityMap(ServiceCallback<String> callback, String lastModifiedDate);
}
