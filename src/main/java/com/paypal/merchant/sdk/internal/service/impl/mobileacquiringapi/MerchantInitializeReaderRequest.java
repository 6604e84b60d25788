/*
 * Builds a flat JSON payload holding, for each of the five reader tags, the content the key
 * transport holds for that tag, and posts it to the reader-initialize URL.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.internal.service.AllServers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the reader's certificates and initial KSN, to get the encryption keys to load into it.
 */
public class MerchantInitializeReaderRequest extends AbstractJsonRequest {

    /**
     * Sets both which fields are sent and their order; each tag string is also the payload key.
     */
    private static final String[] TAGS = {EMVEncryptionKeysTransport.TERMINAL_CERT_TAG,
            EMVEncryptionKeysTransport.KEY_LOADING_CERT_TAG, EMVEncryptionKeysTransport.PROD_SIGN_CERT_TAG,
            EMVEncryptionKeysTransport.INIT_KSN_TAG, EMVEncryptionKeysTransport.DUKPT_CHANNEL_TAG};
    private final EMVEncryptionKeysTransport mReaderKeys;

    public MerchantInitializeReaderRequest(EMVEncryptionKeysTransport readerKeys) {
        mReaderKeys = readerKeys;
    }

    @Override
    public String getURI() {
        return AllServers.getUrlForApi(AllServers.MerchantInitReaderApiPath);
    }

    @Override
    protected void putPayload(JSONObject request) throws JSONException {
        for (String tag : TAGS) {
            // With org.json, a null content removes the key, so an empty tag is left out rather
            // than sent as null.
            request.put(tag, mReaderKeys.getContentForTag(tag));
        }
    }
}
