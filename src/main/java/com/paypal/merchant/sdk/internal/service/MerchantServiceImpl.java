/*
 * Each call wraps a request, a fresh response object and a callback in an anonymous ServiceCall
 * and submits it. getResult picks the callback's value out of the parsed response. Retail REST
 * calls use HereResourceRequest with a URL from restUri, while check-in calls use
 * MerchantLocationRequest with an AllServers path and, where needed, the active location id.
 * Preference calls take a DefaultResponseHandler, which toCallback adapts to a ServiceCallback.
 * Checkout and client listing read SDKCore's active merchant when the request is built, so a
 * merchant with a checked-in location must be set first.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.CheckedInMerchantLocationImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.MerchantPreferences;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.domain.MerchantUserInfo;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.GetMerchantPreferencesResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereAckResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereResourceRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.MerchantStatusResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.MerchantUserInfoResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.SetMerchantPreferencesRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.GetCustomerCheckinsResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.JsonAckResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantCheckinRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantLocationRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantLocationsResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantSaveLocationRequest;

import java.util.List;

/**
 * Singleton. Account state, profile and preferences come from the REST and retail APIs; check-in
 * locations from the mobile acquiring service.
 */
public class MerchantServiceImpl implements MerchantService {

    /**
     * Created when the class loads. The class holds no other state, so this one instance serves
     * every caller.
     */
    private static final MerchantService sInstance = new MerchantServiceImpl();

    public static MerchantService getInstance() {
        return sInstance;
    }

    private MerchantServiceImpl() {
    }

    /**
     * The path is appended as it is, with no separator added, which is why every path passed here
     * begins with a slash. For example, "/v1/retail/merchant/status" becomes the transformed base
     * URI followed directly by that path.
     */
    private static String restUri(String path) {
        return AllServers.Utils.transformUrlOAuth(AllServers.getHereAPIBaseURI()) + path;
    }

    /**
     * Read at the moment the request is built, not when it is sent. A NullPointerException is
     * thrown if there is no active merchant or it has no checked-in merchant.
     */
    private static String activeLocationId() {
        return SDKCore.getActiveMerchant().getCheckedInMerchant().getLocationId();
    }

    /**
     * Passes a result on to a handler; a failure as BasicErrors.Failure with the first error.
     */
    private static <T> ServiceCallback<T> toCallback(final DefaultResponseHandler<T, PPError<PPError.BasicErrors>> handler) {
        // The adapter keeps no state of its own and relies on the isSuccess and getErrors it
        // inherits from ServiceCallback. On success the response is passed to onSuccess unchanged.
        return new ServiceCallback<T>() {
            @Override
            public void invoke(T response) {
                if (isSuccess()) {
                    handler.onSuccess(response);
                } else {
                    // Only the first error is reported. With errors [e1, e2], the handler sees
                    // Failure with e1's code and message, and e2 is dropped. On failure the list
                    // needs at least one entry, because get(0) throws on an empty list.
                    final ServiceError error = getErrors().get(0);
                    handler.onError(new PPError<PPError.BasicErrors>(PPError.BasicErrors.Failure,
                            error.getErrorCode(), error.getMessage()));
                }
            }
        };
    }

    @Override
    public void getMerchantStatus(ServiceCallback<MerchantStatus> callback) {
        // The status is read from /v1/retail/merchant/status under the transformed base URI, and
        // getMerchantStatus on the response becomes the result.
        new ServiceCall<MerchantStatusResponse, MerchantStatus>(new HereResourceRequest(
                restUri("/v1/retail/merchant/status"), "MerchantStatusRequest"), new MerchantStatusResponse(), callback) {
            @Override
            MerchantStatus getResult(MerchantStatusResponse response) {
                return response.getMerchantStatus();
            }
        }.submit();
    }

    @Override
    public void getMerchantUserInfo(ServiceCallback<MerchantUserInfo> callback) {
        // The schema=openid query string is part of the path itself, so it follows the transformed
        // base URI directly.
        new ServiceCall<MerchantUserInfoResponse, MerchantUserInfo>(new HereResourceRequest(
                restUri("/v1/identity/openidconnect/userinfo/?schema=openid"), "MerchantUserInfoRequest"),
                new MerchantUserInfoResponse(), callback) {
            @Override
            MerchantUserInfo getResult(MerchantUserInfoResponse response) {
                return response.getMerchantUserInfo();
            }
        }.submit();
    }

    @Override
    public void getMerchantPreferences(DefaultResponseHandler<MerchantPreferences, PPError<PPError.BasicErrors>> responseHandler) {
        // Because this goes through toCallback, the handler's onSuccess gets the
        // MerchantPreferences built below, and onError gets a BasicErrors.Failure.
        new ServiceCall<GetMerchantPreferencesResponse, MerchantPreferences>(new HereResourceRequest(
                restUri("/v1/retail/profile/preferences"), "GetMerchantPreferencesRequest"),
                new GetMerchantPreferencesResponse(), toCallback(responseHandler)) {
            @Override
            MerchantPreferences getResult(final GetMerchantPreferencesResponse response) {
                // The anonymous view copies nothing. Each getter reads from the response when it
                // is called.
                return new MerchantPreferences() {
                    @Override
                    public String getCCStatementName() {
                        return response.getCCStatementName();
                    }

                    @Override
                    public String getVATID() {
                        return response.getVATID();
                    }
                };
            }
        }.submit();
    }

    @Override
    public void saveMerchantPreferences(String statementName, String vatId, DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> responseHandler) {
        // The statement name and VAT id go in SetMerchantPreferencesRequest, and the reply is
        // parsed as a bare acknowledgement.
        new ServiceCall<HereAckResponse, Boolean>(new SetMerchantPreferencesRequest(statementName, vatId),
                new HereAckResponse(), toCallback(responseHandler)) {
            @Override
            Boolean getResult(HereAckResponse response) {
                // The acknowledgement carries no data, so getResult returns TRUE for every
                // acknowledged save.
                return Boolean.TRUE;
            }
        }.submit();
    }

    @Override
    public void checkInMerchant(double latitude, double longitude, String bannerMessage, ServiceCallback<CheckedInMerchantLocation> callback) {
        // Check-in and saving a location share submitForLocation, because both are answered by a
        // MerchantLocationsResponse from which one location is taken.
        submitForLocation(new MerchantCheckinRequest(latitude, longitude, bannerMessage), callback);
    }

    @Override
    public void saveMerchantLocation(CheckedInMerchantLocationImpl location, ServiceCallback<CheckedInMerchantLocation> callback) {
        submitForLocation(new MerchantSaveLocationRequest(location), callback);
    }

    /**
     * Yields getLocation(), the single location. The location list call uses getLocations() on the
     * same response type.
     */
    private void submitForLocation(ServiceRequest request, ServiceCallback<CheckedInMerchantLocation> callback) {
        new ServiceCall<MerchantLocationsResponse, CheckedInMerchantLocation>(request, new MerchantLocationsResponse(), callback) {
            @Override
            CheckedInMerchantLocation getResult(MerchantLocationsResponse response) {
                return response.getLocation();
            }
        }.submit();
    }

    @Override
    public void checkoutMerchant(ServiceCallback<Boolean> callback) {
        // The location id comes from the active merchant at this moment, and
        // MerchantCancelCheckinApiPath selects the endpoint.
        new ServiceCall<JsonAckResponse, Boolean>(new MerchantLocationRequest(AllServers.MerchantCancelCheckinApiPath,
                activeLocationId()), new JsonAckResponse(), callback) {
            @Override
            Boolean getResult(JsonAckResponse response) {
                // As with saving preferences, an acknowledged checkout always yields TRUE.
                return Boolean.TRUE;
            }
        }.submit();
    }

    @Override
    public void getCheckedInMerchantLocationList(ServiceCallback<List<CheckedInMerchantLocation>> callback) {
        // No location id is sent. The list comes from getLocations on the parsed response.
        new ServiceCall<MerchantLocationsResponse, List<CheckedInMerchantLocation>>(new MerchantLocationRequest(
                AllServers.MerchantGetLocationsApiPath, null), new MerchantLocationsResponse(), callback) {
            @Override
            List<CheckedInMerchantLocation> getResult(MerchantLocationsResponse response) {
                return response.getLocations();
            }
        }.submit();
    }

    @Override
    public void getCheckedInClients(ServiceCallback<List<CheckedInClient>> callback) {
        // The customers are looked up for the location id that activeLocationId reads when this
        // call is made.
        new ServiceCall<GetCustomerCheckinsResponse, List<CheckedInClient>>(new MerchantLocationRequest(
                AllServers.MerchantGetCustomerCheckinsApiPath, activeLocationId()), new GetCustomerCheckinsResponse(), callback) {
            @Override
            List<CheckedInClient> getResult(GetCustomerCheckinsResponse response) {
                return response.getCheckedInClients();
            }
        }.submit();
    }
}
