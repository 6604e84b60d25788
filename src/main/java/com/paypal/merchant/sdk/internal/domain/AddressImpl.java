package com.paypal.merchant.sdk.internal.domain;

import android.text.TextUtils;

import com.paypal.merchant.sdk.domain.Address;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementation of the domain interface {@link Address}.
 */
public class AddressImpl implements Address {
    private String mId;
    private String mLine1;
    private String mLine2;
    private String mCity;
    private String mState;
    private String mCountryCode;
    private String mPostalCode;
    private String mPhoneNumber;

    /**
     * Constructor exposed via the {@link Builder} class.
     */
    private AddressImpl() {
        // Private constructor
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getLine1() {
        return mLine1;
    }

    @Override
    public void setLine1(String line1) {
        mLine1 = line1;
    }

    @Override
    public String getLine2() {
        return mLine2;
    }

    @Override
    public void setLine2(String line2) {
        mLine2 = line2;
    }

    @Override
    public String getCity() {
        return mCity;
    }

    @Override
    public void setCity(String city) {
        mCity = city;
    }

    @Override
    public String getState() {
        return mState;
    }

    @Override
    public void setState(String state) {
        mState = state;
    }

    @Override
    public String getCountryCode() {
        return mCountryCode;
    }

    @Override
    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    @Override
    public String getPostalCode() {
        return mPostalCode;
    }

    @Override
    public void setPostalCode(String postalCode) {
        mPostalCode = postalCode;
    }

    @Override
    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    @Override
    public void setPhoneNumber(String phoneNumber) {
        this.mPhoneNumber = phoneNumber;
    }

    /**
     * This class contains the data format converters for {@link AddressImpl}.
     */
    public static class Converters {

        /**
         * Converts the address to a json object. An empty city is sent as '-'.
         */
        public static JSONObject toJson(Address address) throws JSONException {
            JSONObject addressJsonObject = new JSONObject();
            String constructedCity = address.getCity();
            // TextUtils.isEmpty treats null and the empty string alike, so both are written as
            // "-". For example, a null city becomes "city":"-".
            if (TextUtils.isEmpty(constructedCity)) {
                constructedCity = "-";
            }
            addressJsonObject.put("postalCode", address.getPostalCode());
            addressJsonObject.put("id", address.getId());
            addressJsonObject.put("city", constructedCity);
            addressJsonObject.put("state", address.getState());
            // The same country code is written under both the "country" and "countryCode" keys.
            addressJsonObject.put("country", address.getCountryCode());
            addressJsonObject.put("countryCode", address.getCountryCode());
            addressJsonObject.put("line1", address.getLine1());
            addressJsonObject.put("line2", address.getLine2());
            return addressJsonObject;
        }

        /**
         * Converter method to get an instance from the json object.
         */
        public static Address fromJson(JSONObject addressJsonObject) throws JSONException {
            Address address;

            // A null JSON object yields a null address rather than an exception.
            if (addressJsonObject == null) {
                address = null;
            } else {
                Address.Builder addressBuilder = new Builder();

                // optString returns an empty string for an absent key, so the four fields that
                // build requires are never null here. Even an empty JSON object {} therefore gives
                // a non-null address with every field "". The "id" key is not read, because the
                // Builder has no id setter.
                address = addressBuilder.setLine1(addressJsonObject.optString("line1"))
                        .setLine2(addressJsonObject.optString("line2"))
                        .setCity(addressJsonObject.optString("city"))
                        .setState(addressJsonObject.optString("state"))
                        .setPostalCode(addressJsonObject.optString("postalCode"))
                        .setPhoneNumber(addressJsonObject.optString("phoneNumber"))
                        .setCountryCode(addressJsonObject.optString("countryCode"))
                        .build();
            }

            return address;
        }
    }

    /**
     * Builder class to create instances of {@link Address}.
     */
    public static class Builder implements Address.Builder  {
        /**
         * No setter assigns mId and build does not copy it, so every built address starts with a
         * null id until setId is called on it.
         */
        private String mId;
        private String mLine1;
        private String mLine2;
        private String mCity;
        private String mState;
        private String mCountryCode;
        private String mPostalCode;
        private String mPhoneNumber;

        // 'id' is not exposed through the Address builder.

        @Override
        public Address.Builder setLine1(String line1) {
            this.mLine1 = line1;
            return this;
        }

        @Override
        public Address.Builder setLine2(String line2) {
            this.mLine2 = line2;
            return this;
        }

        @Override
        public Address.Builder setCity(String city) {
            this.mCity = city;
            return this;
        }

        @Override
        public Address.Builder setState(String state) {
            this.mState = state;
            return this;
        }

        @Override
        public Address.Builder setCountryCode(String countryCode) {
            this.mCountryCode = countryCode;
            return this;
        }

        @Override
        public Address.Builder setPostalCode(String postalCode) {
            this.mPostalCode = postalCode;
            return this;
        }

        @Override
        public Address.Builder setPhoneNumber(String phoneNumber) {
            this.mPhoneNumber = phoneNumber;
            return this;
        }

        @Override
        public Address build() {
            // Stays null when the required-field check below fails, so callers of build must
            // handle a null result.
            Address address = null;

            if ((mLine1 != null) && (mCity != null) && (mState != null) && (mCountryCode != null)) {
                address = new AddressImpl();
                address.setLine1(this.mLine1);
                address.setLine2(this.mLine2);
                address.setCity(this.mCity);
                address.setState(this.mState);
                address.setCountryCode(this.mCountryCode);
                address.setPostalCode(this.mPostalCode);
                address.setPhoneNumber(this.mPhoneNumber);
            }

            return address;
        }
    }
}
