/*
 * Holds a buyer's name, contact details, billing address, shipping and receipt settings as a
 * mutable object. It can only be created through the nested Builder. Builder collects values
 * through chained setters, and build copies each one into a fresh instance through the instance
 * setters. No field is required, so build never returns null and any value not set stays null. The
 * static getBuyerDefaultAddress supplies a placeholder address built from fixed values.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.DomainFactory;
import com.paypal.merchant.sdk.domain.shopping.Shipping;

/**
 * This is the default implementation of {@link BuyerInfo}.
 */
public class BuyerInfoImpl implements BuyerInfo {

    private String mFirstName;
    private String mLastName;
    private Address mBillingAddress;
    private Address mShippingAddress;
    private String mEmail;
    private String mBusinessName;
    private String mPhone;
    /**
     * Has no getter; it is read only by isPayPalUser.
     */
    private String mPayPalId;
    private Shipping mShipping;
    private String mMaskedPhone;
    private String mMaskedEmail;
    private String mPhoneCallingCode;
    private String mReceiptPreferenceToken;
    private String mCustomerReceiptId;

    /**
     * Constructor to be used by the {@link Builder}.
     */
    private BuyerInfoImpl() {
        //Must use one of the static builder generation methods to create an instance of this object
    }

    @Override
    public Shipping getShipping() {
        return mShipping;
    }

    @Override
    public void setShipping(Shipping shipping) {
        this.mShipping = shipping;
    }

    @Override
    public Address getBillingAddress() {
        return mBillingAddress;
    }

    @Override
    public void setBillingAddress(Address billingAddress) {
        this.mBillingAddress = billingAddress;
    }

    @Override
    public boolean isPayPalUser() {
        // A buyer counts as a PayPal user exactly when a non-null id was passed to setPayPalId or
        // to the Builder.
        return (mPayPalId != null);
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
    public String getMaskedEmail() {
        return mMaskedEmail;
    }

    @Override
    public void setMaskedEmail(String maskedEmail) {
        mMaskedEmail = maskedEmail;
    }

    @Override
    public String getPhone() {
        return mPhone;
    }

    @Override
    public void setPhone(String phone) {
        mPhone = phone;
    }

    @Override
    public String getPhoneCallingCode() {
        return mPhoneCallingCode;
    }

    @Override
    public void setPhoneCallingCode(String phoneCallingCode) {
        mPhoneCallingCode = phoneCallingCode;
    }

    @Override
    public String getMaskedPhone() {
        return mMaskedPhone;
    }

    @Override
    public void setMaskedPhone(String maskedPhone) {
        mMaskedPhone = maskedPhone;
    }

    @Override
    public String getReceiptPreferenceToken() {
        return mReceiptPreferenceToken;
    }

    @Override
    public void setReceiptPreferenceToken(String receiptPreferenceToken) {
        mReceiptPreferenceToken = receiptPreferenceToken;
    }

    @Override
    public String getReceiptCustomerId() {
        return mCustomerReceiptId;
    }

    @Override
    public void setReceiptCustomerId(String customerReceiptId) {
        mCustomerReceiptId = customerReceiptId;
    }

    public void setPayPalId(String id) {
        mPayPalId = id;
    }

    @Override
    public String getFirstName() {
        return mFirstName;
    }

    @Override
    public String getLastName() {
        return mLastName;
    }

    @Override
    public String getFullName() {
        // Java string concatenation prints a null part as "null". For example, first name "Ann"
        // with no last name returns "Ann null".
        return mFirstName + " " + mLastName;
    }

    /**
     * These single-name setters are not interface methods either; the interface exposes only
     * setFullName for names.
     */
    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    @Override
    public void setFullName(String firstName, String lastName) {
        mFirstName = firstName;
        mLastName = lastName;
    }

    @Override
    public String getBusinessName() {
        return mBusinessName;
    }

    @Override
    public void setBusinessName(String businessName) {
        mBusinessName = businessName;
    }

    public static Address  getBuyerDefaultAddress() {
        final Address.Builder addressBuilder = DomainFactory.newAddressBuilder();
        addressBuilder.setLine1("Empty address")
                .setCity("San Fransisco")
                .setState("CA")
                .setCountryCode("US")
                .setPostalCode("000000")
                .setPhoneNumber("0000000000");
        return addressBuilder.build();
    }

    /**
     * Builder for {@link BuyerInfo} implementations.
     */
    public static class Builder implements BuyerInfo.Builder {
        /**
         * Mirrors the instance fields. mShippingAddress has no setter here, so build never copies
         * a shipping address.
         */
        private String mFirstName;
        private String mLastName;
        private Address mBillingAddress;
        private Address mShippingAddress;
        private String mEmail;
        private String mBusinessName;
        private String mPhone;
        private String mPayPalId;
        private Shipping mShipping;
        private String mMaskedPhone;
        private String mMaskedEmail;
        private String mPhoneCallingCode;
        private String mReceiptPreferenceToken;
        private String mReceiptCustomerId;

        @Override
        public BuyerInfo.Builder setFullName(String firstName, String lastName) {
            mFirstName = firstName;
            mLastName = lastName;
            return this;
        }

        @Override
        public BuyerInfo.Builder setReceiptPreferenceToken(String token) {
            mReceiptPreferenceToken = token;
            return this;
        }

        @Override
        public BuyerInfo.Builder setMaskedPhone(String maskedPhone) {
            mMaskedPhone = maskedPhone;
            return this;
        }

        @Override
        public BuyerInfo.Builder setPhoneCallingCode(String callingCode) {
            mPhoneCallingCode = callingCode;
            return this;
        }

        @Override
        public BuyerInfo.Builder setMaskedEmail(String maskedEmail) {
            mMaskedEmail = maskedEmail;
            return this;
        }

        @Override
        public BuyerInfo.Builder setReceiptCustomerId(String id) {
            mReceiptCustomerId = id;
            return this;
        }

        /**
         * These setters return the concrete Builder type, so chaining keeps access to this class's
         * methods.
         */
        @Override
        public Builder setEmail(String email) {
            this.mEmail = email;
            return this;
        }

        @Override
        public Builder setPhoneNumber(String phone) {
            this.mPhone = phone;
            return this;
        }

        @Override
        public BuyerInfo.Builder setBusinessName(String businessName) {
            this.mBusinessName = businessName;
            return this;
        }

        @Override
        public  Builder setShipping(Shipping shipping) {
            this.mShipping = shipping;
            return this;
        }

        @Override
        public Builder setBillingAddress(Address billingAddress) {
            this.mBillingAddress = billingAddress;
            return this;
        }

        @Override
        public Builder setPayPalId(String id) {
            this.mPayPalId = id;
            return this;
        }

        @Override
        public BuyerInfo build() {
            // Each call creates a new instance, so repeated builds give separate buyers that share
            // the same Address and Shipping references.
            final BuyerInfoImpl implementation = new BuyerInfoImpl();
            // Names are copied through setFullName, so first and last name are always set
            // together, including nulls.
            implementation.setFullName(mFirstName, mLastName);
            implementation.setShipping(mShipping);
            implementation.setBillingAddress(mBillingAddress);
            implementation.setEmail(mEmail);
            implementation.setPhone(mPhone);
            implementation.setPhoneCallingCode(mPhoneCallingCode);
            implementation.setBusinessName(mBusinessName);
            implementation.setPayPalId(mPayPalId);

            implementation.setMaskedPhone(mMaskedPhone);
            implementation.setMaskedEmail(mMaskedEmail);
            implementation.setReceiptPreferenceToken(mReceiptPreferenceToken);
            implementation.setReceiptCustomerId(mReceiptCustomerId);
            return implementation;
        }
    }
}
