package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.util.CurrencyUtil;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.PlatformUtils;

import java.util.Currency;
import java.util.Locale;

/**
 * Takes the default country from the device locale. The commercial countries are those with a
 * merchant currency in {@link MerchantUtil#getCurrencyForCountry(Country)}.
 */
public class PerCountryInterfaceImpl implements PerCountryInterface {

    @Override
    public Country getDefaultCountry() {
        return PlatformUtils.getDeviceLocaleCountry();
    }

    @Override
    public Currency getCurrencyForCountry(Country country) {
        return Currency.getInstance(CurrencyUtil.getCurrencyCodeForCountry(country));
    }

    /**
     * The device language is kept when the device locale is in that country; otherwise the first
     * available locale of the country is used.
     */
    @Override
    public Locale getLocaleForCountry(Country country) {
        Locale deviceLocale = PlatformUtils.getApplicatonDefaultLocale();
        if (deviceLocale.getCountry().equalsIgnoreCase(country.getCode())) {
            return deviceLocale;
        }
        for (Locale locale : Locale.getAvailableLocales()) {
            if (locale.getCountry().equalsIgnoreCase(country.getCode())) {
                return locale;
            }
        }
        return new Locale("", country.getCode());
    }

    @Override
    public boolean isCommercialCountry(Country country) {
        return MerchantUtil.getCurrencyForCountry(country) != null;
    }

    @Override
    public boolean isNonFullMobileCountry(Country country) {
        return !isCommercialCountry(country);
    }
}
