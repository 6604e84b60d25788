package com.paypal.merchant.sdk.internal.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.InvalidArgumentException;
import com.paypal.merchant.sdk.internal.util.HashCodeUtil;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.Locale;

/**
 * Defines a country.  Supports getting locale and if the country supports
 * client triggered account creation.
 *
 * @see Locale
 */
public class Country implements Parcelable, java.io.Serializable {
    private Country() {}

    /**
     * Creates a new country object, specified by a 2-letter country code
     * or "OTHER".
     *
     * @param cc the country code
     * @throws InvalidArgumentException if the provided country code is invalid
     */
    public Country(String cc) {
        // Accepts "OTHER" or any two-character string. Letters and case are not checked, so "us"
        // and "US" make unequal countries. A null code fails the check and is logged before the
        // exception.
        if ((cc != null) && (cc.equals("OTHER") || (cc.length() == 2))) {
            this.countryCode = cc;
        } else {
            Logging.e("PPHSDK", "Illegal country code <" + cc + ">");
            throw new InvalidArgumentException("PPHSDK", "Illegal country code <" + cc + ">");
        }
    }

    /**
     * Deep copy constructor
     *
     * @param c the country to copy
     */
    public Country(Country c) {
        // Sharing the String is enough because strings are immutable. A null argument throws
        // NullPointerException.
        this.countryCode = c.countryCode;
    }

    private String countryCode;

    /**
     * Gets the 2-letter country code for the country.
     *
     * @return the country code
     */
    public String getCode() {
        return countryCode;
    }

    @Override
    public int hashCode() {
        // Hashes only the code, matching what equals compares.
        int result = 47;
        result = HashCodeUtil.hash(result, countryCode);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isEqual = false;

        if (this == obj) {
            isEqual = true;
        } else if ((obj != null) && (getClass() == obj.getClass())) {
            Country x = (Country)obj;
            isEqual = (this.countryCode.equals(x.countryCode));
        }

        return isEqual;
    }

    // implementation of Parcelable

    public Country(Parcel in) {
        // Skips the checks of the public constructor, so the code is whatever writeToParcel wrote.
        // This single readString must stay paired with the single writeString.
        this.countryCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(countryCode);
    }

    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    /**
     * Gets the localized name of the country
     *
     * @return the country name
     */
    public String getLocalizedName() {
        return "";
    }

    /**
     * Whether or not this country supports account creation on the client.
     *
     * @return true, if the country supports account creation
     */
    public boolean supportsAccountCreation() {
        return false;
    }

    /**
     * Gets the Locale for the country based on its country code.
     *
     * @return the locale for the country
     */
    public Locale getLocale() {
        // Delegates to the per-country interface obtained from SDKCore.
        return SDKCore.getPerCountryInterface().getLocaleForCountry(this);
    }
}
