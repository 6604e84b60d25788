/*
 * Posts the reader's serial, batch, family and status, nested under "reader", to the set-reader
 * URL.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.service.AllServers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a card reader for the merchant.
 */
public class MerchantSetReaderRequest extends AbstractJsonRequest {

    /**
     * The reader is read only when the payload is built.
     */
    private final CardReaderInfo mReader;

    public MerchantSetReaderRequest(CardReaderInfo reader) {
        mReader = reader;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.MerchantSetReaderApiPath);
    }

    @Override
    protected void putPayload(JSONObject request) throws JSONException {
        // The status is sent by its enum constant name and must not be null, or name() throws a
        // NullPointerException while building the payload.
        request.put("reader", new JSONObject()
                .put("serial", mReader.getSerial())
                .put("batch", mReader.getBatch())
                .put("family", mReader.getFamily())
                .put("status", mReader.getStatus().name()));
    }
}
