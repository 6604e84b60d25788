/*
 * Merchant-side server calls, each reporting through a callback instead of a return value. The two
 * preference calls take a DefaultResponseHandler with BasicErrors. All the others take a
 * ServiceCallback. Checkout and client listing take no location argument, because they act on the
 * active merchant's checked-in location.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantPreferences;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.domain.MerchantUserInfo;

import java.util.List;

/**
 * Server calls about the merchant: account state, profile, preferences and check-in locations.
 */
public interface MerchantService {

    void getMerchantStatus(ServiceCallback<MerchantStatus> callback);

    void getMerchantUserInfo(ServiceCallback<MerchantUserInfo> callback);

    void getMerchantPreferences(DefaultResponseHandler<MerchantPreferences, PPError<PPError.BasicErrors>> responseHandler);

    /**
     * Saves the statement name and the VAT id in one request. The handler gets the result or a
     * BasicErrors error.
     */
    void saveMerchantPreferences(String statementName, String vatId, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> responseHandler);

    /**
     * The callback gets the checked-in location built from these coordinates and bannerMessage.
     */
    void checkInMerchant(double latitude, double longitude, String bannerMessage, ServiceCallback<CheckedInMerchantLocation> callback);

    /**
     * Ends the check-in at the active merchant's checked-in location.
     */
    void checkoutMerchant(ServiceCallback<Boolean> callback);

    /**
     * The callback gets the location as the server returns it after saving.
     */
    void saveMerchantLocation(CheckedInMerchantLocationImpl location, ServiceCallback<CheckedInMerchantLocation> callback);

    /**
     * The callback gets every check-in location the server returns for the merchant.
     */
    void getCheckedInMerchantLocationList(ServiceCallback<List<CheckedInMerchantLocation>> callback);

    /**
     * The customers checked in at the active merchant's checked-in location.
     */
    void getCheckedInClients(ServiceCallback<List<CheckedInClient>> callback);
}
