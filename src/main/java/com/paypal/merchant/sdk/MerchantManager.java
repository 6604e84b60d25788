/*
 * Interface for the merchant account in the SDK: the active merchant, check-in and check-out at a
 * location, the checked-in clients and locations, and the merchant logo. Every asynchronous call
 * takes a DefaultResponseHandler whose first type is the result and whose second is a PPError over
 * MerchantErrors.
 */
package com.paypal.merchant.sdk;

import android.graphics.Bitmap;

import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;

import java.util.List;

/**
 * Holds the active merchant and checks it in and out of its location.
 */
public interface MerchantManager {

    /**
     * Shared error codes of these calls, covering configuration, credentials, location, check-in
     * state, network, server and region problems.
     */
    enum MerchantErrors {
        BadConfiguration,
        InsufficientCredentialsInformation,
        InvalidCredentials,
        InvalidCredentialsFormat,
        InvalidEnvironment,
        InvalidLocation,
        InvalidMerchant,
        InvalidOperation,
        LocationNotFound,
        LocationNotOwned,
        LocationUnknown,
        MerchantAlreadyCheckedIn,
        MerchantNotCheckedIn,
        NetworkError,
        NetworkTimeout,
        NotYetImplemented,
        RequestAlreadyInFlight,
        ServerError,
        Unknown,
        UnsupportedRegion
    }

    Merchant getActiveMerchant();

    void registerMerchantListener(MerchantListener listener);

    void unregisterMerchantListener(MerchantListener listener);

    /**
     * Takes a banner message and answers with a Merchant.
     */
    void checkinMerchant(String bannerMessage,
            DefaultResponseHandler<Merchant, PPError<MerchantErrors>> handler);

    void checkoutMerchant(DefaultResponseHandler<Merchant, PPError<MerchantErrors>> handler);

    void getCheckedInClientsList(
            DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> handler);

    void getCheckedInMerchantLocationsList(
            DefaultResponseHandler<List<CheckedInMerchantLocation>, PPError<MerchantErrors>> handler);

    /**
     * Setting and removing the logo both answer with a Merchant; getMerchantLogo answers with the
     * Bitmap.
     */
    void setMerchantLogo(Bitmap image, DefaultResponseHandler<Merchant, PPError<MerchantErrors>> handler);

    void removeMerchantLogo(DefaultResponseHandler<Merchant, PPError<MerchantErrors>> handler);

    void getMerchantLogo(DefaultResponseHandler<Bitmap, PPError<MerchantErrors>> handler);
}
