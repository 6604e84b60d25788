/*
 * Parses the JSON reply to a merchant initialize call into profile fields, two card acceptance
 * flags and two string maps, which the getters expose. onSuccess reads unavailableFeatures to
 * clear the AMEX and Discover flags, then userDetails with its first phone, then the n/v pairs of
 * productSettings, then the name/value pairs of preferences. userDetails, its email, businessName
 * and phones, and productSettings are read with throwing getters, so if any of them is missing the
 * whole call ends as a logged failure. The maps are created only inside onSuccess, so
 * getCurrencyCode and getPreferences see null until it has run.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.domain.CardIssuer;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantInitializeResponse extends AbstractJsonResponse {
  private static final String LOG_TAG = MerchantInitializeResponse.class.getSimpleName();

  private String mEmail = "";
  private String mBusinessName = "";
  private String mPhoneNumber = "";
  private String mPhoneCountryCode = "";
  private String mPhoneType = "";
  private String mPayerId  = "";
  private String mPayerCountry  = "";

  /**
   * Both card flags start true and are only cleared, by a matching entry in unavailableFeatures.
   */
  private boolean mCanProcessAmex = true;
  private boolean mCanProcessDiscover = true;
  private HashMap<String, String> mProductSettingsMap;
  private HashMap<String, String> mPreferenceMap; // Response contains server based key value pairs

  /**
   * Returns the Email Id of the merchant.
   *
   * @return merchant's email id.
   */
  public String getEmail() {
    return mEmail;
  }

  /**
   * Returns the business name of the merchant.
   *
   * @return merchant's business name.
   */
  public String getBusinessName() {
    return mBusinessName;
  }

  /**
   * Returns the phone number of the merchant.
   *
   * @return merchant's phone number.
   */
  public String getPhoneNumber() {
    // Joins the three phone parts with no separators: country code "1", number "5550100" and type
    // "X" give "15550100X", and a reply without phones gives an empty string.
    return mPhoneCountryCode + mPhoneNumber + mPhoneType;
  }

  /**
   * Returns the phone country code of the merchant.
   */
  public String getPhoneCountryCode() {
      return mPhoneCountryCode;
  }

  /**
   * Returns the phone type of merchant.
   */
  public String getPhoneType() {
      return mPhoneType;
  }

  /**
   * Returns the payer Id .
   */
  public String getPayerId() {
    return mPayerId;
  }

  /**
   * Returns the CountryCode.
   */
  public String getPayerCountry() {
      return mPayerCountry;
  }

  /**
   * Returns the preferred currency of merchant.
   *
   * @return merchant's preferred currency.
   */
  public String getCurrencyCode() {
    // Returns null before onSuccess has run, or when productSettings has no CurrencyCode entry.
    String currencyCode = null;
    if (mProductSettingsMap != null) {
      currencyCode = mProductSettingsMap.get("CurrencyCode");
    }
    return currencyCode;
  }

  public boolean canProcessAMEX() {
    return mCanProcessAmex;
  }

  public boolean canProcessDiscover() {
    return mCanProcessDiscover;
  }

  public HashMap<String, String> getPreferences() {
    return mPreferenceMap;
  }

  @Override
  public void onSuccess(JSONObject jsonObject) {
    // New maps are made on each call, so a repeated onSuccess drops the entries of an earlier
    // reply instead of merging them.
    mProductSettingsMap = new HashMap<String, String>();
    mPreferenceMap = new HashMap<String,String>();

    try {
      jsonObject.toString(3);
      JSONArray unavailableCardsArray = jsonObject.optJSONArray("unavailableFeatures");

      if (unavailableCardsArray != null) {
        for (int index = 0; index < unavailableCardsArray.length(); index++) {
          String cardName = unavailableCardsArray.getString(index);

          // Names are compared with each issuer's code name, ignoring case, and all other entries
          // are skipped.
          if (cardName.equalsIgnoreCase(CardIssuer.AMEX.getCodeName())) {
            mCanProcessAmex = false;
          }

          if (cardName.equalsIgnoreCase(CardIssuer.DISCOVER.getCodeName())) {
            mCanProcessDiscover = false;
          }
        }
      }

      JSONObject userDetails = jsonObject.getJSONObject("userDetails");
      if (userDetails != null) {
        mEmail = userDetails.getString("email");
        mBusinessName = userDetails.getString("businessName");
        mPayerId = userDetails.optString("payerId");
        mPayerCountry = userDetails.optString("payerCountry");

        JSONArray merchantPhones = userDetails.getJSONArray("phones");

        // Only the first phone is kept, and an empty array leaves the three phone fields empty.
        if (merchantPhones != null && merchantPhones.length() >= 1) {
          JSONObject mainPhone = (JSONObject) merchantPhones.get(0);

          mPhoneNumber = mainPhone.getString("phoneNumber");
          mPhoneCountryCode = mainPhone.getString("countryCode");
          mPhoneType = mainPhone.getString("phoneType");
        }
      }

      JSONArray productSettingsNVPArray =
          jsonObject.getJSONArray("productSettings");

      if (productSettingsNVPArray != null) {
        final int productSettingCount = productSettingsNVPArray.length();

        for (int index = 0; index < productSettingCount; index++) {
          JSONObject productSettingNVP = (JSONObject) productSettingsNVPArray.get(index);

          // productSettings entries use the short keys n and v, and a later entry with the same
          // name overwrites an earlier one.
          final String NAME = "n";
          final String VALUE = "v";

          String key = productSettingNVP.getString(NAME);
          String value = productSettingNVP.getString(VALUE);
          mProductSettingsMap.put(key, value);
        }
      }

        //Parse the preferences and store them in member variable.
        JSONArray preferencesArray =
                jsonObject.optJSONArray("preferences");

        if(preferencesArray != null) {
            final int preferenceCount = preferencesArray.length();

            for(int index = 0; index< preferenceCount; index++) {
                JSONObject preferenceObject = (JSONObject) preferencesArray.get(index);
                final String NAME = "name";
                final String VALUE = "value";

                // optString yields an empty string for a missing name or value, so such an entry
                // is stored instead of being rejected, and a duplicate name keeps its last value.
                String key = preferenceObject.optString(NAME);
                String value = preferenceObject.optString(VALUE);
                if(key != null) {
                    if (value != null) {
                        mPreferenceMap.put(key, value);
                    }
                }
            }
        }
      isSuccess = true;
    } catch (JSONException e) {
      // Fields and map entries set before the failing read keep their values, but the response
      // reports failure.
      isSuccess = false;
      Logging.e(LOG_TAG,
          "Exception in onSuccess of MerchantInitializeResponse. Exception: ", e);
    }
  }

  @Override
  public void onFailure(ServiceNetworkResponse response) {
    isSuccess = false;
  }
}
