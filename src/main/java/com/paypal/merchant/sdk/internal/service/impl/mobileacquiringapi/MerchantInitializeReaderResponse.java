/*
 * Turns a successful reply into an encryption-key transport built from the whole JSON body.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

/**
 * The encryption keys the server made for the reader.
 */
public class MerchantInitializeReaderResponse extends AbstractJsonResponse {

    /**
     * Null until onSuccess runs; a later failure keeps whatever an earlier success stored.
     */
    private EMVEncryptionKeysTransport mKeys;

    @Override
    public void onSuccess(JSONObject response) {
        // Any body counts as success here; no field is checked first.
        mKeys = new EMVEncryptionKeysTransport(response);
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public EMVEncryptionKeysTransport getEncryptionKeys() {
        return mKeys;
    }
}
