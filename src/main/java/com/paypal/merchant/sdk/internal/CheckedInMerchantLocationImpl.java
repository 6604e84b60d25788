/*
 * A mutable record of one merchant location. Tools.create starts a new location from coordinates
 * and the merchant's internal name, and every other field is filled through its setter. Fields
 * that are never set keep Java defaults: null strings and availability, 0.0 coordinates and
 * isDefault false.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.Merchant;

/**
 * A location where the merchant is (or can be) checked in, so customers nearby can pay it.
 */
public class CheckedInMerchantLocationImpl implements CheckedInMerchantLocation {
    private String mLocationId;
    private String mInternalName;
    private String mStatus;
    private String mCreateDate;
    private String mUpdateDate;
    /**
     * Latitude and longitude are stored exactly as given, with no range check in this class.
     */
    private double mLatitude;
    private double mLongitude;
    private boolean mIsDefault;
    private Merchant.AvailabilityTypeEnum mAvailabilityType;
    /**
     * Kept as a plain string rather than an enum, so any name passed in is stored without
     * checking.
     */
    private String mGratuityType;

    public static class Tools {
        /**
         * A new location for the merchant at the given place, named after the merchant.
         */
        public static CheckedInMerchantLocationImpl create(double longitude, double latitude, Merchant merchant) {
            CheckedInMerchantLocationImpl location = new CheckedInMerchantLocationImpl();
            location.mLongitude = longitude;
            location.mLatitude = latitude;
            // Only the internal name is taken from the merchant; a null merchant makes this line
            // throw NullPointerException.
            location.mInternalName = merchant.getInternalName();
            return location;
        }
    }

    @Override
    public String getLocationId() {
        return mLocationId;
    }

    public void setLocationId(String locationId) {
        mLocationId = locationId;
    }

    public String getInternalName() {
        return mInternalName;
    }

    /**
     * @return "ACTIVE" for a location that can be used
     */
    @Override
    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    @Override
    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    @Override
    public String getUpdateDate() {
        return mUpdateDate;
    }

    public void setUpdateDate(String updateDate) {
        mUpdateDate = updateDate;
    }

    @Override
    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    @Override
    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public boolean isDefault() {
        return mIsDefault;
    }

    public void setAvailabilityType(Merchant.AvailabilityTypeEnum availabilityType) {
        mAvailabilityType = availabilityType;
    }

    /**
     * @param gratuityType name of the merchant's gratuity type
     */
    public void setGratuityType(String gratuityType) {
        mGratuityType = gratuityType;
    }

    public void setInternalName(String internalName) {
        mInternalName = internalName;
    }

    public void setDefault(boolean isDefault) {
        mIsDefault = isDefault;
    }

    public Merchant.AvailabilityTypeEnum getAvailabilityType() {
        return mAvailabilityType;
    }

    public String getGratuityType() {
        return mGratuityType;
    }
}
