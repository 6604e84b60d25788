/*
 * Parses a JSON reply into a list of checked-in customers, one per entry of the "checkins" array,
 * each with its status, check-in id, creation date, name, photo URL and an optional tip. onSuccess
 * appends to the list and sets isSuccess, onFailure only clears isSuccess, and getCheckedInClients
 * hands back the list. The list is created once in the constructor and never cleared, so each
 * onSuccess call on the same instance appends its entries to whatever is already there.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.shopping.Tip;
import com.paypal.merchant.sdk.internal.CheckedInClientImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains a list of {@link CheckedInClient}s that are currently checked in.
 */
public class GetCustomerCheckinsResponse extends AbstractJsonResponse {
    private static final String LOG_TAG = GetCustomerCheckinsResponse.class.getSimpleName();
    private List<CheckedInClient> mCheckedInClients;

    public GetCustomerCheckinsResponse() {
        mCheckedInClients = new ArrayList<CheckedInClient>();
    }

    @Override
    public void onSuccess(JSONObject response) {
        // optJSONArray yields null when the key is absent or is not an array; the loop is then
        // skipped and the reply still counts as a success with an empty list.
        JSONArray checkins = response.optJSONArray("checkins");
        JSONObject checkin;

        try {
            if (checkins != null) {
                for (int i = 0; i < checkins.length(); i++) {
                    checkin = checkins.getJSONObject(i);
                    // Status falls back to "ACTIVE" when absent, while a missing id or date
                    // becomes an empty string through optString.
                    CheckedInClientImpl customer = CheckedInClientImpl.createNewInstance(
                            checkin.optString("status", "ACTIVE"), checkin.optString("checkinId"),
                            checkin.optString("createDate"));
                    customer.setClientsName(checkin.optString("customerName"));
                    customer.setPhotoUrl(checkin.optString("photoUrl"));

                    // Once "gratuity" is present, its "type" and value fields are read with
                    // throwing getters, so a malformed gratuity aborts the whole parse; customers
                    // added before it stay in the list although isSuccess ends false.
                    if (checkin.has("gratuity")) {
                        JSONObject gratuity = checkin.getJSONObject("gratuity");
                        String type = gratuity.getString("type");
                        Tip.Type gratuityType;
                        String string;
                        // Only the exact type "PERCENTAGE" selects a percent tip; any other type,
                        // known or not, is read from the nested amount object, as in
                        // {"amount":{"amount":"2.50"}}.
                        if (GratuityTypes.PERCENTAGE.name().equals(type)) {
                            gratuityType = Tip.Type.PERCENT;
                            string = gratuity.getString("percentage");
                        } else {
                            gratuityType = Tip.Type.AMOUNT;
                            string = gratuity.getJSONObject("amount").getString("amount");
                        }
                        // An empty value string leaves the customer without a tip.
                        if (StringUtil.isNotEmpty(string)) {
                            // The text goes through a double before BigDecimal.valueOf, so "15"
                            // gives 15.0; a non-numeric value raises NumberFormatException, which
                            // the JSONException handler below does not catch.
                            Tip tip = new Tip(gratuityType, BigDecimal.valueOf(Double.parseDouble(string)));
                            customer.setTip(tip);
                        }
                    }
                    mCheckedInClients.add(customer);
                }
            }
            isSuccess = true;

        } catch (JSONException ex) {
            isSuccess = false;
            addError(new ServiceError("01020", "Error while processing JSON response.", ""));
            Logging.e(LOG_TAG, "Exception while processing checked in clients JSON response. Exception: ", ex);
        }
    }

    @Override
    public void onFailure(ServiceNetworkResponse response) {
        isSuccess = false;
    }

    /**
     * Returns the internal list itself, so later onSuccess calls change what callers already hold.
     */
    public List<CheckedInClient> getCheckedInClients() {
        return mCheckedInClients;
    }

    /**
     * Enum for the types of Gratuity supported
     */
    private enum GratuityTypes {
        PERCENTAGE,
        AMOUNT
    }
}
