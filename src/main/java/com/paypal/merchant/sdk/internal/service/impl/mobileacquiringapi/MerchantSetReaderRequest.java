package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.service.AllServers;
import com.paypal.merchant.sdk.internal.util.Logging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a card reader for the merchant.
 */
public class MerchantSetReaderRequest extends AbstractJsonRequest {

    private static final String LOG_TAG = MerchantSetReaderRequest.class.getSimpleName();
    private final CardReaderInfo mReader;

    public MerchantSetReaderRequest(CardReaderInfo reader) {
        mReader = reader;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.MerchantSetReaderApiPath);
    }

    @Override
    public String getLoggingName() {
        return LOG_TAG;
    }

    @Override
    public String getPayloadAsString() {
        final JSONObject request = new JSONObject();
        try {
            request.put("reader", new JSONObject()
                    .put("serial", mReader.getSerial())
                    .put("batch", mReader.getBatch())
                    .put("family", mReader.getFamily())
                    .put("status", mReader.getStatus().name()));
            request.put("requestEnvelope", new JSONObject().put("errorLanguage", "en_US"));
        } catch (JSONException e) {
            Logging.e(LOG_TAG, "Exception in getPayloadAsString of MerchantSetReaderRequest. Exception: ", e);
        }
        return request.toString();
    }
}
