/*
 * Carries a merchant user's profile. The user ID and email are fixed at construction and have no
 * setters; name, phone, business, country, address, verification flag and info type are filled in
 * afterwards through setters. The info type tells a basic OpenID profile from a full merchant
 * profile, but nothing here restricts which fields may be set for either.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.Address;

public class MerchantUserInfo {

    public enum UserInfoType{
        TYPE_OPENID,
        TYPE_MERCHANT_FULL_PROFILE
    }

    /**
     * Stays null until setInfoType is called, because the constructor leaves it unset.
     */
    private UserInfoType mType;

    // General user settings
    private String mUserId;
    private String mEmail;
    private String mGivenName;
    private String mFamilyName;
    private String mPhoneNumber;
    private String mBusinessName;
    private Country mCountry;
    private Address mAddress;
    /**
     * False until setVerifiedStatus is called.
     */
    private boolean mVerified;

    public MerchantUserInfo(String userId, String email){
        mUserId = userId;
        mEmail = email;
    }

    public String getGivenName() {
        return mGivenName;
    }

    public void setGivenName(String givenName) {
        mGivenName = givenName;
    }

    public String getBusinessName() {
        return mBusinessName;
    }

    public void setBusinessName(String businessName) {
        mBusinessName = businessName;
    }


    public String getPhoneNumber() {
        return mPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        mPhoneNumber = phoneNumber;
    }

    public Country getCountry() {
        return mCountry;
    }

    public void setCountry(Country country) {
        mCountry = country;
    }

    public String getEmail(){
        return mEmail;
    }

    public String getUserId(){
        return mUserId;
    }

    public String getFamilyName(){
        return mFamilyName;
    }

    public void setFamilyName(String familyName){
        mFamilyName = familyName;
    }

    public boolean getVerifiedStatus(){
        return mVerified;
    }

    public void setAddress(Address address){
        mAddress = address;
    }

    public Address getAddress(){
        return mAddress;
    }

    /**
     * Only the exact lowercase string "true" sets the flag; "TRUE" or " true" give false, and a
     * null argument throws NullPointerException because equals is called on it.
     */
    public void setVerifiedStatus(String verifiedStatus){
        mVerified = verifiedStatus.equals("true");
    }

    public UserInfoType getInfoType() {
        return mType;
    }

    public void setInfoType(UserInfoType type) {
        mType = type;
    }
}
