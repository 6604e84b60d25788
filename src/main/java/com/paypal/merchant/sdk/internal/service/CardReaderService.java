package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;

import java.util.ArrayList;

/**
 * Server calls about the merchant's card readers.
 */
public interface CardReaderService {

    /**
     * Registers the reader for the merchant; the callback gets it back with its eligibility set.
     */
    void merchantSetReader(CardReaderInfo cardReaderInfo, ServiceCallback<CardReaderInfo> callback);

    /**
     * The callback gets the modules the reader still has to install, empty when it is up to date.
     */
    void determineSoftwareStatus(MiuraMetaData deviceData, ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>> callback);

    /**
     * Sends the reader's certificates and initial KSN; the callback gets the keys to load into it.
     */
    void exchangeEncryptionKeys(EMVEncryptionKeysTransport readerKeys, ServiceCallback<EMVEncryptionKeysTransport> callback);
}
