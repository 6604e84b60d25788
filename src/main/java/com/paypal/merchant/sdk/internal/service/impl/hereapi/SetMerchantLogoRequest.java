/*
 * Uploads a merchant location's logo. The bitmap is compressed to PNG, Base64-encoded and sent as
 * the POST body to a path that contains the location id. getHeaderValues adds a multipart
 * Content-Type to the headers the base class supplies.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Base64;

import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;

import java.io.ByteArrayOutputStream;
import java.util.Map;

public class SetMerchantLogoRequest extends AbstractHereJsonRequest {
    private static final String LOG_TAG = SetMerchantLogoRequest.class.getSimpleName();
    private String mLocationId;
    private Bitmap mImage;

    public SetMerchantLogoRequest(String locationId, Bitmap image){
        mLocationId = locationId;
        mImage = image;
    }

    @Override
    public Map<String, String> getHeaderValues() {
        final Map<String, String> headers = super.getHeaderValues();
        // Replaces any Content-Type the base class set; the map is changed in place, so it must be
        // mutable.
        headers.put("Content-Type", "multipart/form-data");
        return headers;
    }

    @Override
    public String getURI() {
        // Example: location "L1" gives "<base>/webapps/hereapi/merchant/v1/locations/L1/logo".
        return String.format(AllServers.getHereAPIBaseURI() +
                "/webapps/hereapi/merchant/v1/locations/%s/logo",
                mLocationId);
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
        return encodeToString();
    }

    @SuppressLint("NewApi")
    public String encodeToString() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect. Base64.DEFAULT inserts line
        // breaks in the output, and the encoding runs again on each call.
        mImage.compress(Bitmap.CompressFormat.PNG, /*quality*/ 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }
}
