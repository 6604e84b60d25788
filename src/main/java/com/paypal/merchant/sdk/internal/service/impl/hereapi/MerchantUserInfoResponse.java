/*
 * Maps a user-info JSON reply into a MerchantUserInfo that holds identity, contact details,
 * business name and, when present, a postal address and country. onSuccess cannot fail on missing
 * keys, because every read uses opt accessors that yield "" or null. onFailure only clears the
 * success flag, so getMerchantUserInfo returns null on a fresh instance.
 */
package com.paypal.merchant.sdk.internal.service.impl.hereapi;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.domain.MerchantUserInfo;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;

import org.json.JSONObject;

public class MerchantUserInfoResponse extends AbstractHereJsonResponse {

    private static final String LOG_TAG = MerchantUserInfoResponse.class.getSimpleName();

    private MerchantUserInfo mMerchantUserInfo;

    @Override
    public void onSuccess(JSONObject response) {
               String familyName = response.optString("family_name");
                String userId = response.optString("user_id");
                String givenName = response.optString("given_name");
                String email = response.optString("email");
                response.optString("verified");
                String phoneNumber = response.optString("phone_number");
                String businessName = response.optString("businessName");
                Address address = null;
                // Created with the user id and email first; the setters below all act on this same
                // instance.
                mMerchantUserInfo = new MerchantUserInfo(userId, email);
                JSONObject addressJson = response.optJSONObject("address");
                if (addressJson != null) {
                    address = DomainFactory.newAddressBuilder()
                            .setCity(addressJson.optString("locality"))
                            .setCountryCode(addressJson.optString("country"))
                            .setPostalCode(addressJson.optString("postal_code"))
                            .setState(addressJson.optString("region"))
                            .setLine1(addressJson.optString("street_address"))
                            .build();

                    // Country comes from the same "country" value as the address country code, and
                    // is set only when an address object exists.
                    mMerchantUserInfo.setCountry(new Country(addressJson
                            .optString("country")));
                }
                if (address != null) {
                    mMerchantUserInfo.setAddress(address);
                }
                mMerchantUserInfo.setPhoneNumber(phoneNumber);
                mMerchantUserInfo.setBusinessName(businessName);
                mMerchantUserInfo.setGivenName(givenName);
                mMerchantUserInfo.setFamilyName(familyName);
                // The result is tagged TYPE_OPENID whichever fields were present.
                mMerchantUserInfo.setInfoType(MerchantUserInfo.UserInfoType.TYPE_OPENID);
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    public MerchantUserInfo getMerchantUserInfo() {
        return mMerchantUserInfo;
    }

}
