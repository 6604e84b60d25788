package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.Map;

/**
 * Fetches the list of phones that support the audio-jack card readers, unless it is unchanged
 * since the date of the list already held.
 */
public class DeviceCompatibilityMapRequest extends HereResourceRequest {

    private final String mLastModifiedDate;

    public DeviceCompatibilityMapRequest(String lastModifiedDate) {
        super(AllServers.getHereAPIBaseURI() + "/webapps/hereapi/merchant/v1/sdk/supportedDevices",
                DeviceCompatibilityMapRequest.class.getSimpleName());
        mLastModifiedDate = lastModifiedDate;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = super.getHeaderValues();
        if (StringUtil.isNotEmpty(mLastModifiedDate)) {
            headers.put("If-Modified-Since", mLastModifiedDate);
        }
        return headers;
    }
}
