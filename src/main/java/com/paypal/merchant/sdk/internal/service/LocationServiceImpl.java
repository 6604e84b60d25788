/*
 * Keeps one cached Location that is filled in two ways. The first is onLocationChanged, while
 * updates run between startLocationService and endLocationService. The second is a scan of last
 * known fixes that getCurrentLocation makes when nothing is cached yet. A SecurityException from a
 * missing permission is logged and leaves the cache as it was.
 */
package com.paypal.merchant.sdk.internal.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Singleton over the platform LocationManager. While started it listens to every enabled
 * provider; without the location permission it knows no location.
 */
public class LocationServiceImpl implements LocationService, LocationListener {

    private static final String LOG_TAG = LocationServiceImpl.class.getSimpleName();
    /**
     * Passed to requestLocationUpdates for every provider: at least 60000 ms and 100 m between
     * updates.
     */
    private static final long MIN_UPDATE_INTERVAL_MS = 60000;
    private static final float MIN_UPDATE_DISTANCE_M = 100;
    private static LocationServiceImpl sInstance;

    private final LocationManager mLocationManager;
    /**
     * The cached location. It stays null until an update arrives or a last known fix is found.
     * endLocationService leaves it as it is, so the last value is still returned after updates
     * stop.
     */
    private Location mLocation;

    /**
     * On the first call the instance is created from SDKCore's context. synchronized keeps two
     * threads from each building an instance.
     */
    public static synchronized LocationService getInstance() {
        if (sInstance == null) {
            sInstance = new LocationServiceImpl(SDKCore.getContext());
        }
        return sInstance;
    }

    private LocationServiceImpl(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void startLocationService() {
        try {
            // getProviders(true) lists only the providers enabled at this moment, so a provider
            // turned on later is not subscribed until start is called again. Updates are delivered
            // on the main looper.
            for (String provider : mLocationManager.getProviders(true)) {
                mLocationManager.requestLocationUpdates(provider, MIN_UPDATE_INTERVAL_MS, MIN_UPDATE_DISTANCE_M,
                        this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // A missing permission ends the loop at the provider that threw. Providers registered
            // before it keep sending updates.
            Logging.e(LOG_TAG, "No permission to get the location", e);
        }
    }

    @Override
    public void endLocationService() {
        // removeUpdates with this listener stops updates from every provider it was registered
        // with.
        mLocationManager.removeUpdates(this);
    }

    /**
     * The last update received, or else the newest location any enabled provider last knew.
     */
    @Override
    public Location getCurrentLocation() {
        // The fallback runs only while nothing is cached. Once any location is known, the scan is
        // skipped and only updates replace the cache.
        if (mLocation == null) {
            try {
                for (String provider : mLocationManager.getProviders(true)) {
                    final Location known = mLocationManager.getLastKnownLocation(provider);
                    // Keeps the newest fix by timestamp. With fixes timed 1000 and 2000 from two
                    // providers, the 2000 one is cached whichever provider comes first.
                    if (known != null && (mLocation == null || known.getTime() > mLocation.getTime())) {
                        mLocation = known;
                    }
                }
            } catch (SecurityException e) {
                Logging.e(LOG_TAG, "No permission to get the location", e);
            }
        }
        return mLocation;
    }

    @Override
    public boolean isLocationProviderEnabled() {
        // True when either the GPS or the network provider is on; other providers do not count
        // here.
        return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update overwrites the cache, whatever its provider or accuracy.
        mLocation = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
