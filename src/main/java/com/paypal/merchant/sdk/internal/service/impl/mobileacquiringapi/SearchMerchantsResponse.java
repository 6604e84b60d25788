package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.internal.domain.ActiveMerchantsInfo;
import com.paypal.merchant.sdk.internal.domain.AddressImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMerchantsResponse extends AbstractJsonResponse {

    private static final String LOG_TAG = SearchMerchantsResponse.class.getSimpleName();

    private ArrayList<Merchant> mAvailableMerchants;
    ActiveMerchantsInfo mCheckedInMerchants;
    private String mLocationId;
    private String mMerchantId;
    private String mMerchantName;
    private String mMerchantDistance;
    private Address mMerchantAddress;
    private String mLine1;
    private String mState;
    private String mPostalCode;
    private String mCountry;
    private String mCity;


    /**
     * Parses each checkin into a Merchant, wraps the list in ActiveMerchantsInfo and marks the
     * response successful.
     */
    @Override
    public void onSuccess(JSONObject json) {
        // The list is replaced on every call, so results never accumulate across responses.
        mAvailableMerchants = new ArrayList<Merchant>();
        try {
            // A missing "checkins" array or any missing field throws, which is caught below; the
            // response is then still marked successful, and the list holds only merchants added
            // before the failure.
            JSONArray merchantsArray = json.getJSONArray("checkins");
            for (int j = 0; j < merchantsArray.length(); j++) {
                JSONObject merchantObj = merchantsArray.getJSONObject(j);

                mLocationId = merchantObj.getString("locationId");
                mMerchantId = merchantObj.getString("merchantId");
                mMerchantName = merchantObj.getString("merchantName");
                mMerchantDistance = merchantObj.getString("distance");
                // The address is required even for merchants that the distance check then rejects.
                JSONObject addressObj = merchantObj.getJSONObject("address");

                //Check for limit of distance of user from merchant
                Double distance = Double.parseDouble(mMerchantDistance);
                // This return leaves the whole method, not only the loop. The first merchant
                // farther than 20 stops parsing: later entries are skipped, mCheckedInMerchants is
                // not rebuilt and isSuccess is not set.
                if (distance > 20) return;
                mLine1 = addressObj.getString("line1");
                mState = addressObj.getString("state");
                mPostalCode = addressObj.getString("postalCode");
                mCountry = addressObj.getString("country");
                mCity = addressObj.getString("city");
                Address.Builder addressBuilder = new AddressImpl.Builder();
                addressBuilder.setCity(mCity).setCountryCode(mCountry).setPostalCode(mPostalCode)
                        .setLine1(mLine1).setState(mState);
                mMerchantAddress = addressBuilder.build();
                Merchant merchant = new MerchantImpl(mMerchantName, null, mMerchantAddress, null, null, null);
                mAvailableMerchants.add(merchant);
                // The business name is set on the merchant just added, the last element of the
                // list.
                mAvailableMerchants.get(mAvailableMerchants.size() - 1).setBusinessName(mMerchantName);
            }
            mCheckedInMerchants = new ActiveMerchantsInfo(mAvailableMerchants);

        } catch (JSONException ex) {
            Logging.e(LOG_TAG, "Exception in onSuccess of SearchMerchantsResponse. Exception: ", ex);
        }
        isSuccess = true;
    }

    @Override
    public void onFailure(ServiceNetworkResponse networkResponse) {
        isSuccess = false;
    }

    public ActiveMerchantsInfo getCheckedInMerchants() {
        return mCheckedInMerchants;
    }

    public ArrayList<Merchant> getAvailableMerchants() {
        return mAvailableMerchants;
    }
}
