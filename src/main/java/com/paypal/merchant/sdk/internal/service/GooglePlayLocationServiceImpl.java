package com.paypal.merchant.sdk.internal.service;

/**
 * The fused location provider of Google Play services is not part of this build, so the platform
 * location service stands in for it.
 */
public final class GooglePlayLocationServiceImpl {

    private GooglePlayLocationServiceImpl() {
    }

    public static LocationService getInstance() {
        return LocationServiceImpl.getInstance();
    }
}
