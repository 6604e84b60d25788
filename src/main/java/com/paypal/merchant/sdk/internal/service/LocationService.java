package com.paypal.merchant.sdk.internal.service;

import android.location.Location;

/**
 * Tracks the device location, for check-ins and payment requests.
 */
public interface LocationService {

    void startLocationService();

    void endLocationService();

    /**
     * @return the latest known location, or null when none is known
     */
    Location getCurrentLocation();

    boolean isLocationProviderEnabled();
}
