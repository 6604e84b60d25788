/*
 * Extends PayPalUser with what a seller needs: business name and address, currency, payment
 * limits, privilege, allowed payment types and device permissions. Unavailable features are set as
 * a plain list of strings. Preferences are saved and fetched through DefaultResponseHandler
 * callbacks with BasicErrors.
 */
package com.paypal.merchant.sdk.domain;

import com.paypal.merchant.sdk.internal.domain.AvailablePaymentTypes;
import com.paypal.merchant.sdk.internal.domain.MerchantPreferences;

import java.util.Currency;
import java.util.List;

/**
 * The PayPal user who sells: business details, limits, allowed payment types and preferences.
 */
public interface Merchant extends PayPalUser {

    PaymentLimits getPaymentLimits();

    String getBusinessName();

    void setBusinessName(String businessName);

    String getLogoUrl();

    Address getCurrentAddress();

    void setAddress(Address address);

    /**
     * This is java.util.Currency, because the explicit import overrides the SDK's Currency class
     * in the same package.
     */
    Currency getMerchantCurrency();

    void setMerchantCurrency(Currency merchantCurrency);

    CheckedInMerchantLocation getCheckedInMerchant();

    String getInternalName();

    MerchantPrivilege getMerchantPrivilege();

    /**
     * Takes raw strings; CardIssuer code names such as AMEX are the form in which card brands
     * appear in this list.
     */
    void setUnavailableFeatures(List<String> unavailableFeatures);

    String getMerchantStatus();

    List<AvailablePaymentTypes> getAllowedPaymentTypes();

    String getReferrerCode();

    boolean isAllowedToTakePaymentThroughAudioJackDevice();

    boolean isAllowedToTakePaymentThroughBluetoothDevice();

    String getCCStatementName();

    String getTaxID();

    void saveMerchantPreferences(MerchantPreferences preferences,
                                 DefaultResponseHandler<Boolean, PPError<PPError.BasicErrors>> resultHandler);

    void getMerchantPreferences(DefaultResponseHandler<MerchantPreferences, PPError<PPError.BasicErrors>> responseHandler);

    enum AvailabilityTypeEnum {
        OPEN
    }
}
