/*
 * Each reader call builds an anonymous ServiceCall from a request, a fresh response object and the
 * caller's callback, then submits it straight away. The getResult override says which part of the
 * parsed response becomes the callback's value. The class has no fields besides its single
 * instance, so all callers share that one object.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.domain.CardReaderInfo;
import com.paypal.merchant.sdk.internal.domain.EMVEncryptionKeysTransport;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereUpdateInstructionRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereUpdateInstructionResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeReaderRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeReaderResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSetReaderRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSetReaderResponse;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraMetaData;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSoftwareUpdateModule;

import java.util.ArrayList;

/**
 * Singleton. Reader registration and key exchange go through the mobile acquiring service, the
 * software check through the Here API.
 */
public class CardReaderServiceImpl implements CardReaderService {

    /**
     * Built during class initialisation, so getInstance needs no locking, unlike the lazily
     * created singletons that use synchronized.
     */
    private static final CardReaderService sInstance = new CardReaderServiceImpl();

    public static CardReaderService getInstance() {
        return sInstance;
    }

    private CardReaderServiceImpl() {
    }

    @Override
    public void merchantSetReader(CardReaderInfo cardReaderInfo, ServiceCallback<CardReaderInfo> callback) {
        // The caller's CardReaderInfo goes into the response as well as the request. The
        // response's getCardReaderInfo then supplies the value the callback receives.
        new ServiceCall<MerchantSetReaderResponse, CardReaderInfo>(new MerchantSetReaderRequest(cardReaderInfo),
                new MerchantSetReaderResponse(cardReaderInfo), callback) {
            @Override
            CardReaderInfo getResult(MerchantSetReaderResponse response) {
                return response.getCardReaderInfo();
            }
        }.submit();
    }

    @Override
    public void determineSoftwareStatus(MiuraMetaData deviceData, ServiceCallback<ArrayList<MiuraSoftwareUpdateModule>> callback) {
        // The request's second argument is passed as null. The module list the callback gets is
        // whatever getSoftwareModules yields from the parsed response.
        new ServiceCall<HereUpdateInstructionResponse, ArrayList<MiuraSoftwareUpdateModule>>(
                new HereUpdateInstructionRequest(deviceData, null), new HereUpdateInstructionResponse(), callback) {
            @Override
            ArrayList<MiuraSoftwareUpdateModule> getResult(HereUpdateInstructionResponse response) {
                return response.getSoftwareModules();
            }
        }.submit();
    }

    @Override
    public void exchangeEncryptionKeys(EMVEncryptionKeysTransport readerKeys, ServiceCallback<EMVEncryptionKeysTransport> callback) {
        // The reader's keys travel out in MerchantInitializeReaderRequest. The keys parsed by
        // MerchantInitializeReaderResponse come back through getEncryptionKeys.
        new ServiceCall<MerchantInitializeReaderResponse, EMVEncryptionKeysTransport>(
                new MerchantInitializeReaderRequest(readerKeys), new MerchantInitializeReaderResponse(), callback) {
            @Override
            EMVEncryptionKeysTransport getResult(MerchantInitializeReaderResponse response) {
                return response.getEncryptionKeys();
            }
        }.submit();
    }
}
