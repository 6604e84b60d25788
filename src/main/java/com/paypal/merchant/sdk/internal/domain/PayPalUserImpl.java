/*
 * Mutable implementation of PayPalUser holding a payer's identity, contact details and country.
 * Email and phone come from the constructor and everything else is set later. The two country
 * checks defer to the per-country interface held by SDKCore, but they differ in what they return
 * when the country or that interface is missing. Fields are protected, so subclasses read and
 * write them directly.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.PayPalUser;
import com.paypal.merchant.sdk.internal.SDKCore;

public class PayPalUserImpl implements PayPalUser{

    protected String mAccountType;
    protected String mFirstName;
    protected String mLastName;

    protected String mEmail;
    protected String mPayerId;

    protected String mPhoneNumber;

    protected Country mUserCountry;

    protected String mUserArtifact;

    protected boolean mPinEstablished;

    public PayPalUserImpl(String email, String phone) {
        mEmail = email;
        mPhoneNumber = phone;
    }

    @Override
    public Country getUserCountry() {
        return mUserCountry;
    }

    @Override
    public void setUserCountry(Country country) {
        mUserCountry = country;
    }

    @Override
    public String getAccountType() {
        return mAccountType;
    }

    @Override
    public void setAccountType(String accountType) {
        mAccountType = accountType;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public String getPayerId() {
        return mPayerId;
    }

    @Override
    public void setPayerId(String payerId) {
        mPayerId = payerId;
    }

    @Override public String getPhoneNumber() {
        return mPhoneNumber;
    }
    @Override public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    @Override public String getFirstName() {return mFirstName;}
    @Override public void setFirstName(String firstName) {mFirstName=firstName;}

    @Override public String getLastName() {return mLastName;}
    @Override public void setLastName(String lastName) {mLastName=lastName;}

    /**
     * Joins the two parts with one space and no null check, so an unset part appears as the text
     * "null"; a first name "A" with no last name gives "A null".
     */
    @Override public String getFullName() {
        return mFirstName + " " + mLastName;
    }

    @Override public void setFullName(String firstName, String lastName) {
        this.mFirstName = firstName;
        this.mLastName = lastName;
    }

    @Override
    public boolean isNonFullMobileCountry() {
        Country userCountry = getUserCountry();
        // Returns false when the country is unset or SDKCore has no per-country interface; only
        // when both are present does the lookup decide.
        return userCountry != null && SDKCore.getPerCountryInterface() != null
                ? SDKCore.getPerCountryInterface().isNonFullMobileCountry(userCountry)
                : false;
    }

    @Override
    public boolean isInCommercialCountry() {
        Country userCountry = getUserCountry();
        // An unset country counts as commercial (true), while a known country with no per-country
        // interface counts as not commercial (false).
        return userCountry == null
                ? true
                : SDKCore.getPerCountryInterface() != null
                ? SDKCore.getPerCountryInterface().isCommercialCountry(userCountry)
                : false;
    }
}
