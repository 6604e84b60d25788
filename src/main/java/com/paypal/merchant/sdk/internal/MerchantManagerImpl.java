/*
 * Manages the SDK's merchant session. It loads the merchant profile from the service and keeps it
 * as the single active merchant. It then checks that merchant in and out, and looks up the clients
 * checked in with it. Each of those operations first looks at the in-memory checked-in location;
 * when none is set, it fetches the merchant's location list and hands it to a
 * MerchantLocationAction, which chooses the next step by credentials type and requested action.
 * Service replies come back through callbacks that turn a ServiceError into a MerchantErrors value
 * before calling the caller's handler, and the check-in steps read and cast the active merchant,
 * so they expect it to be set.
 */
package com.paypal.merchant.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;

import com.paypal.merchant.sdk.MerchantListener;
import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.CheckedInClient;
import com.paypal.merchant.sdk.domain.CheckedInMerchantLocation;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.domain.AddressImpl;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantPrivilegeImpl;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.InternalServiceCallback;
import com.paypal.merchant.sdk.internal.service.LocationService;
import com.paypal.merchant.sdk.internal.service.MerchantService;
import com.paypal.merchant.sdk.internal.service.MerchantServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.ServiceInterface;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantInitializeResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;
import com.paypal.merchant.sdk.readers.common.CreditCardReaders;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TimerTask;

public class MerchantManagerImpl implements MerchantManager {
    /**
     * Tag used by every Logging call in this class except the two in loadMerchantInfo's callback,
     * which use their own literal tags.
     */
    private static final String LOG_TAG = "PPHSDK.MerchantManagerImpl";
    /**
     * Name of the private SharedPreferences file; the six keys below are written and removed as a
     * group by saveCheckedInMerchantLocation and deleteCheckedInMerchantLocation, so a stored
     * location id sits beside its status, dates and coordinates.
     */
    private static final String PREFS_NAME = "MerchantPrefs";
    private static final String LOCATION_ID = "locationId";
    private static final String STATUS = "status";
    private static final String CREATE_DATE = "createDate";
    private static final String UPDATE_DATE = "updateDate";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    /**
     * Created eagerly when the class initializes, so the constructor and the mHandler initializer
     * run at that moment; SDKCore must already hold a context and a location service then, or the
     * exception fails class initialization.
     */
    private static MerchantManager sInstance = new MerchantManagerImpl();
    /**
     * Reassigned from the context on every read, write or delete of the stored location, so it
     * simply holds the handle fetched most recently.
     */
    private static SharedPreferences sSharedPrefs;

    /**
     * Only one listener is held at a time; a later registration replaces the earlier one.
     */
    private MerchantListener mMerchantListener;
    private MerchantService mMerchantService;
    private LocationService mLocationService;

    /**
     * Bound to the main looper, so Runnables posted here, such as FailedMessage, run on the main
     * thread rather than inside the caller's stack.
     */
    private final Handler mHandler = new Handler(SDKCore.getContext().getMainLooper());
    /**
     * Null until setActiveMerchant runs; check-in state is read from this merchant's checked-in
     * location, not from the preference file.
     */
    private Merchant mCurrentMerchant = null;
    /**
     * Error handler for the location-lookup timeout; noLocationFoundError posts to whatever it
     * holds and then clears it.
     */
    private DefaultResponseHandler<Merchant, PPError<MerchantErrors>> mActiveResponseHandler;
    /**
     * Used only by loadMerchantInfo, which submits the initialize request through it directly
     * instead of through mMerchantService.
     */
    private ServiceInterface mServiceInterface;

    public static MerchantManager getInstance() {
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to reach the object; all three collaborators are
     * fetched once here and kept for the life of the singleton.
     */
    private MerchantManagerImpl() {
        mServiceInterface = ServiceInterfaceVolleyImpl.getInstance();

        mMerchantService = MerchantServiceImpl.getInstance();
        mLocationService = SDKCore.getLocationService();
    }

    /**
     * A null listener is ignored and leaves any current one in place; any other listener replaces
     * the one held.
     */
    @Override
    public void registerMerchantListener(MerchantListener listener) {
        Logging.e(LOG_TAG, "Invoking the registerMerchantListener API");
        if (listener != null)
            mMerchantListener = listener;
    }

    /**
     * Clears the listener only when the very same instance is passed (reference comparison); any
     * other argument, null included, leaves it untouched.
     */
    @Override
    public void unregisterMerchantListener(MerchantListener listener) {
        Logging.e(LOG_TAG, "Invoking the unregisterMerchantListener API");
        if (null != mMerchantListener && mMerchantListener == listener)
            mMerchantListener = null;
    }

    /**
     * Returns the held merchant reference as is, or null when none has been set yet.
     */
    @Override
    public Merchant getActiveMerchant() {
        Merchant activeMerchant = null;
        if (null != mCurrentMerchant) {
            activeMerchant = mCurrentMerchant;
            Logging.d(LOG_TAG, "Active merchant is present.");
        } else {
            Logging.d(LOG_TAG, "No active merchant. Returning null.");
        }
        return activeMerchant;
    }

    /**
     * This method sets the currently active merchant.
     * 
     * @param merchant
     */
    public void setActiveMerchant(Merchant merchant, boolean isInitializing) {
        Logging.d(LOG_TAG, "Setting the active merchant.");

        this.mCurrentMerchant = merchant;

        // The merchant passed in must be non-null, since its status is read straight after the
        // assignment.
        String status = mCurrentMerchant.getMerchantStatus();

        // Any status other than NOT_ELIGIBLE in any letter case, null included, runs the payer-id
        // and reader setup; for example "not_eligible" skips both, while "ACTIVE" or a null status
        // runs them.
        if (!"NOT_ELIGIBLE".equalsIgnoreCase(status)) {
            String payerId = merchant.getPayerId();
            if (payerId != null)
                Logging.LoggerSetPayPalPayerId(payerId);
            CreditCardReaders ccReaders = CreditCardReaders.getInstance();
            ccReaders.initializeReaders();
        }
    }

    /**
     * Timer job that reports a location timeout by calling noLocationFoundError when it fires.
     */
    private class LocationLookupTask extends TimerTask {

        @Override
        public void run() {
            noLocationFoundError();
        }
    }

    /**
     * The error goes out through the main-thread Handler, and clearing the field afterwards does
     * not cancel it, because FailedMessage already holds its own reference; a second firing posts
     * with a null handler, which FailedMessage skips.
     */
    private void noLocationFoundError() {
        sendAsyncErrorResponse(new PPError<MerchantErrors>(MerchantErrors.LocationUnknown,
                "Merchant's location couldn't be found."), mActiveResponseHandler);
        mActiveResponseHandler = null;
    }

    /*
     * The following class wraps up failure callback in a runnable that can be posted to the main
     * thread, in order to fire asynchronously.
     */

    private class FailedMessage implements Runnable {

        /**
         * Error and handler are captured when the message is built, so later changes to
         * mActiveResponseHandler do not affect a message already queued.
         */
        PPError<MerchantErrors> mError;
        DefaultResponseHandler<Merchant, PPError<MerchantErrors>> mHandler;

        public FailedMessage(PPError<MerchantErrors> error,
                DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseClosure) {
            mError = error;
            mHandler = responseClosure;
        }

        /**
         * A null handler makes the message do nothing, so posting after the handler was cleared
         * raises no error.
         */
        public void run() {
            if (null != mHandler)
                mHandler.onError(mError);
        }
    }

    /**
     * Posts instead of calling, so onError fires later on the main thread, after this method has
     * returned.
     */
    private void sendAsyncErrorResponse(PPError<MerchantErrors> error,
            DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        mHandler.post(new FailedMessage(error, responseHandler));
    }

    @Override
    public void checkinMerchant(String bannerMessage,
            DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        // Check if the Merchant is already checked in at this location.
        if (isMerchantCheckedIn()) {
            Logging.d(LOG_TAG, "Merchant already checked in.");
            // This error is delivered synchronously on the caller's thread, unlike the timeout
            // error, which is posted; "already checked in" here means only that the active
            // merchant carries a non-empty location id.
            responseHandler.onError(new PPError<MerchantErrors>(
                    MerchantErrors.MerchantAlreadyCheckedIn,
                    "Cannot perform operation. Merchant already checked in."));
        }
        // we do no have the Checkin location for this Merchant. Let's get the current Location
        else {
            // trying to get location info.
            Location location = mLocationService.getCurrentLocation();
            Logging.d(LOG_TAG, "Got the locaion as: " + location);
            // A null location fails at once with LocationNotFound and no service call is made.
            if (null != location) {
                Logging.d(LOG_TAG,
                        "Location found. Performing the CheckedinMerchantLocationsList to see if the Merchant is already checkedin at other locations");
                // The coordinates and banner are captured now so the action can check in with them
                // once the location list arrives; the banner later becomes the name passed to
                // performMerchantCheckin.
                MerchantLocationAction action = new MerchantLocationAction(Action.Checkin,
                        location.getLatitude(), location.getLongitude(), bannerMessage,
                        responseHandler);
                // The action is the handler for the list fetch; its onSuccess or onError finishes
                // this request.
                getCheckedInMerchantLocationsList(action);
            } else {
                Logging.e(LOG_TAG,
                        "Unable to get the Location. Hence can not proceed further with checking in the client. Returning error");
                responseHandler.onError(new PPError<MerchantErrors>(
                        MerchantErrors.LocationNotFound, "Unable to get the location coordinates"));
            }
        }
    }

    /**
     * Sends the check-in and, on success, stores the returned location on the active merchant, so
     * later isMerchantCheckedIn calls see it when it carries a location id; the caller receives
     * the merchant, not the raw location.
     */
    private void performMerchantCheckin(double latitude, double longitude, String name,
            final DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {

        Logging.d(LOG_TAG,
                "performMerchantCheckin: calling merchant service api checkInMerchant for checking in the Merchant");
        mMerchantService.checkInMerchant(latitude, longitude, name,
                new ServiceCallback<CheckedInMerchantLocation>() {
                    @Override
                    public void invoke(CheckedInMerchantLocation response) {
                        // A successful call with a null body also takes the error branch.
                        if (isSuccess() && response != null) {
                            Logging.d(LOG_TAG,
                                    "Got the Success from Merchant Service api checkInMerchant");
                            // The active merchant must be a MerchantImpl for this cast, and a null
                            // merchant fails at the setter call below.
                            MerchantImpl merchant = (MerchantImpl) getActiveMerchant();

                            merchant.setCheckedInMerchantLocation(response);
                            responseHandler.onSuccess(getActiveMerchant());
                        } else {
                            Logging.e(LOG_TAG,
                                    "Got the Error from Merchant Service api checkInMerchant");
                            // Only the first ServiceError is converted and reported; any further
                            // ones are dropped.
                            ServiceError e = getErrors().get(0);
                            responseHandler.onError(convertToPPError(e));
                        }
                    }
                });
    }

    @Override
    public void checkoutMerchant(
            final DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        Logging.d(LOG_TAG, "checkoutMerchant IN");

        // With a location id already set, the list fetch is skipped and the check-out goes
        // straight to the service.
        if (isMerchantCheckedIn()) {
            Logging.d(
                    LOG_TAG,
                    "checkoutMerchant: Looks like merchant is already checked in. Hence proceeding further to performMerchant Checkout");
            performMerchantCheckout(responseHandler);
        }
        else {
            Logging.d(
                    LOG_TAG,
                    "checkoutMerchant: Before checking out Merchant first checking if the merchant is checked in at any location or not");
            // The coordinates stay at 0.0 for this action because check-out never reads them.
            MerchantLocationAction action = new MerchantLocationAction(Action.Checkout,
                    responseHandler);
            getCheckedInMerchantLocationsList(action);
        }

    }

    /**
     * On success the checked-in location is set to null, so isMerchantCheckedIn returns false
     * afterwards and a new check-in fetches the list again.
     */
    private void performMerchantCheckout(
            final DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
        Logging.d(LOG_TAG, "performMerchantCheckout: calling Merchant Service API checkoutMerchant");

        mMerchantService.checkoutMerchant(new ServiceCallback<Boolean>() {
            @Override
            public void invoke(Boolean response) {
                // Success needs both a successful call and a TRUE body; false or null goes to the
                // error branch.
                if (isSuccess() && response == Boolean.TRUE) {
                    Logging.d(LOG_TAG,
                            "Got the Success from Merchant Service API checkoutMerchant");
                    MerchantImpl merchant = (MerchantImpl) getActiveMerchant();
                    merchant.setCheckedInMerchantLocation(null);

                    responseHandler.onSuccess(merchant);
                } else {
                    Logging.e(LOG_TAG,
                            "Got the Error from Merchant Service API checkoutMerchant");
                    ServiceError e = getErrors().get(0);
                    responseHandler.onError(convertToPPError(e));
                }
            }
        });
    }

    @Override
    public void getCheckedInClientsList(
            final DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> responseHandler) {

        Logging.d(LOG_TAG, "getCheckedInClientsList IN");

        // Case 1: If the Merchant is already checked in at this location. Get the Checkedinlocation
        // id and perform getCheckedInClient Lookup.
        if (isMerchantCheckedIn()) {
            Logging.d(
                    LOG_TAG,
                    "getCheckedInClientsList: Looks like Merchant is checked in at this location. Hence proceeding further with performCheckedInClientsLookup");
            performCheckedInClientsLookup(responseHandler);
        }
        // Case2: If the Merchant is not checked in at this location. Get a list of merchants
        // checkedin location and perform lookup if any onsuccess.
        else {
            Logging.d(
                    LOG_TAG,
                    "getCheckedInClientsList: Looks like Merchant is not checked in at this location. Hence looking if he is checked in at any other locations or not.");
            // The handler-first constructor sets clientListHandler and leaves responseHandler
            // null, which is how onError routes failures to the client-list handler.
            MerchantLocationAction action = new MerchantLocationAction(responseHandler,
                    Action.Lookup);
            getCheckedInMerchantLocationsList(action);
        }
    }

    /**
     * Hands the service's list to the caller unchanged; a null list counts as failure.
     */
    private void performCheckedInClientsLookup(
            final DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> responseHandler) {

        Logging.d(LOG_TAG, "performCheckedInClientsLookup calling Merchant Service API getCheckedInClients");
        mMerchantService.getCheckedInClients(new ServiceCallback<List<CheckedInClient>>() {
            @Override
            public void invoke(List<CheckedInClient> response) {
                if (isSuccess() && null != response) {
                    Logging.d(LOG_TAG,
                            "Got the Success from the Merchant Service API getCheckedInClients");
                    responseHandler.onSuccess(response);
                } else {
                    Logging.e(LOG_TAG,
                            "Got the Error from the Merchant Service API getCheckedInClients");
                    ServiceError e = getErrors().get(0);
                    responseHandler.onError(convertToPPError(e));
                }
            }
        });
    }

    /**
     * Public entry point, and also the first step of check-in, check-out and lookup, which pass a
     * MerchantLocationAction as the handler; the list reaches the handler unfiltered.
     */
    @Override
    public void getCheckedInMerchantLocationsList(
            final DefaultResponseHandler<List<CheckedInMerchantLocation>, PPError<MerchantErrors>> responseHandler) {

        Logging.d(LOG_TAG, "getCheckedInMerchantLocationsList IN");
        mMerchantService
                .getCheckedInMerchantLocationList(new ServiceCallback<List<CheckedInMerchantLocation>>() {
                    @Override
                    public void invoke(List<CheckedInMerchantLocation> response) {
                        if (isSuccess() && null != response) {
                            Logging.d(LOG_TAG,
                                    "getCheckedInMerchantLocationsList: Got the Success from Merchant Service API getcheckedinMerchantLocationList");
                            responseHandler.onSuccess(response);
                        } else {
                            Logging.e(LOG_TAG,
                                    "getCheckedInMerchantLocationsList: Got the Error from Merchant Service API getcheckedinMerchantLocationList");
                            ServiceError e = getErrors().get(0);
                            responseHandler.onError(convertToPPError(e));
                        }
                    }
                });
    }

    @Override
    public void setMerchantLogo(Bitmap image,
            DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {

        responseHandler.onError(new PPError<MerchantErrors>(MerchantErrors.NotYetImplemented,
                "This API has not been implemented yet."));
    }

    @Override
    public void removeMerchantLogo(
            DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {

        responseHandler.onError(new PPError<MerchantErrors>(MerchantErrors.NotYetImplemented,
                "This API has not been implemented yet."));
    }

    @Override
    public void getMerchantLogo(DefaultResponseHandler<Bitmap, PPError<MerchantErrors>> responseHandler) {

        responseHandler.onError(new PPError<MerchantErrors>(MerchantErrors.NotYetImplemented,
                "This API has not been implemented yet."));
    }

    public void loadMerchantInfo(final DefaultResponseHandler<Merchant, PPError<PPError.BasicErrors>> callback) {

        MerchantInitializeRequest merchantInitReq = new MerchantInitializeRequest();
        // The service interface receives a fresh response object through getResponse, and invoke
        // then branches on the success flag of the response it is given.
        mServiceInterface.submit(merchantInitReq,
                new InternalServiceCallback<MerchantInitializeResponse>() {
                    // Returned by getResponse; invoke reads its own parameter, which shadows this
                    // field.
                    MerchantInitializeResponse response = new MerchantInitializeResponse();

                    @Override
                    public MerchantInitializeResponse getResponse() {
                        return response;
                    }

                    @Override
                    public void invoke(MerchantInitializeResponse response) {
                        if (response.isSuccess()) {
                            Logging.d("PPHSDK", " MerchantInitializeRequest success");

                            String merchantEmail = response.getEmail();
                            String businessName = response.getBusinessName();
                            String currCode = response.getCurrencyCode();
                            String merchantPhoneNumber = response.getPhoneNumber();

                            Address merchantAddress = null;

                            String countryCode = response.getPayerCountry();
                            String payerId = response.getPayerId();
                            // Currency.getInstance throws for a null or unrecognised ISO 4217
                            // code, so a bad currency code escapes this callback instead of
                            // reaching callback.onError.
                            Currency merchantCurrency = Currency.getInstance(currCode);

                            // The merchant is built with a null address and a null second
                            // argument; only name, email, currency and phone come from the
                            // response here.
                            MerchantImpl m = new MerchantImpl(businessName, null, merchantAddress,
                                    merchantEmail, merchantCurrency, merchantPhoneNumber);
                            m.setPreferences(response.getPreferences());

                            // Merchant privileges
                            MerchantPrivilegeImpl mpImpl = new MerchantPrivilegeImpl();
                            mpImpl.canProcessAMEX(response.canProcessAMEX());
                            mpImpl.canProcessDiscover(response.canProcessDiscover());
                            m.setMerchantPrivilege(mpImpl);
                            //set user country
                            Country country = new Country(response.getPayerCountry());
                            m.setUserCountry(country);
                            // Set before callback.onSuccess so getActiveMerchant already returns
                            // the new merchant inside the callback; this also runs the payer-id
                            // and reader setup unless the status is NOT_ELIGIBLE.
                            setActiveMerchant(m, true);

                            callback.onSuccess(m);

                            
                        } else {
                            Logging.d("PayPal", "MerchantInitializeRequest failed");
                            // Every failure maps to BasicErrors.Unknown; the response's own error
                            // details are not passed on.
                            callback.onError(new PPError<PPError.BasicErrors>(
                                    PPError.BasicErrors.Unknown));
                        }
                    }
                });
        return;
    }

    /**
     * Helper class to perform pre-lookup action.
     * 
     */
    private class MerchantLocationAction implements
            DefaultResponseHandler<List<CheckedInMerchantLocation>, PPError<MerchantErrors>> {

        /**
         * Selects the branch in performAction, and whether onSuccess takes the mobile-acquiring
         * check-in path under hybrid credentials.
         */
        private Action action;
        /**
         * Set only by the check-in constructor; the other constructors leave both coordinates at
         * 0.0.
         */
        private double latitude;
        private double longitude;
        /**
         * Passed as the name argument to performMerchantCheckin.
         */
        private String bannerMessage;
        /**
         * Set only for Lookup; when present, onError sends failures here instead of to
         * responseHandler.
         */
        private DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> clientListHandler;
        /**
         * Set for Checkin and Checkout, and left null for Lookup.
         */
        private DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler;

        /**
         * Use this to continue to perform check-in as lookup action
         * 
         * @param action
         * @param latitude
         * @param longitude
         * @param bannerMessage
         * @param responseHandler
         */
        public MerchantLocationAction(Action action, double latitude, double longitude,
                String bannerMessage,
                DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
            this.action = action;
            this.latitude = latitude;
            this.longitude = longitude;
            this.bannerMessage = bannerMessage;
            this.responseHandler = responseHandler;
        }

        /**
         * Use this to continue to perform operation such as checkout
         * 
         * @param action
         * @param responseHandler
         */
        public MerchantLocationAction(Action action,
                DefaultResponseHandler<Merchant, PPError<MerchantErrors>> responseHandler) {
            // latitude, longitude and bannerMessage keep their defaults of 0.0, 0.0 and null.
            this.action = action;
            this.responseHandler = responseHandler;
        }

        /**
         * Use this to get the list of checked in clients
         * 
         * @param clientListHandler
         * @param action
         */
        public MerchantLocationAction(
                DefaultResponseHandler<List<CheckedInClient>, PPError<MerchantErrors>> clientListHandler,
                Action action) {
            // responseHandler stays null, so a Lookup must finish through clientListHandler.
            this.action = action;
            this.clientListHandler = clientListHandler;
        }

        @Override
        public void onSuccess(List<CheckedInMerchantLocation> merchantLocations) {
            Logging.d(LOG_TAG, "MerchantLocationAction: onSuccess IN");

            // Which flow runs depends on the credentials type and, for Hybrid, on the action. For
            // any type other than OAuth or Hybrid, nothing happens and no callback of the original
            // request fires.
            Credentials credentials = SDKCore.getCredentials();
            if (credentials instanceof OAuthCredentials) {
                // OAuth credentials use the internal-name match for every action, check-in
                // included.
                handleHereApiCheckin(merchantLocations);
            } else if (credentials instanceof HybridCredentials) {
                if (action == Action.Checkin) {
                    handleMobileAcquiringCheckin(merchantLocations);
                } else {
                    // With hybrid credentials, check-out and lookup behave as if no location
                    // matched; for example a hybrid check-out that was not already checked in ends
                    // with MerchantNotCheckedIn, and a lookup ends with that error on the
                    // client-list handler.
                    performAction(false);
                }
            }
        }

        private void handleMobileAcquiringCheckin(
                List<CheckedInMerchantLocation> locationList) {
            // Pick an active default location, falling back to another active one.
            CheckedInMerchantLocationImpl alternateLocation = null;
            CheckedInMerchantLocationImpl defaultLocation = null;
            // Once a default is found, the guard blocks every later assignment; until then
            // alternateLocation follows the latest ACTIVE entry. For [A active, B inactive, C
            // active] the pick is C, and for [A active, D active default, E active] it is D.
            for (CheckedInMerchantLocation loc : locationList) {
                // Every list element must be a CheckedInMerchantLocationImpl, or this cast throws
                // ClassCastException.
                CheckedInMerchantLocationImpl locImpl = (CheckedInMerchantLocationImpl) loc;
                boolean isDefault = locImpl.isDefault();
                String status = locImpl.getStatus();
                // The status must equal "ACTIVE" exactly and case-sensitively; a null or empty
                // status counts as inactive.
                boolean isActivate = StringUtil.isNotEmpty(status) && status.equals("ACTIVE") ? true : false;
                if (isActivate && null == defaultLocation) {
                    alternateLocation = (CheckedInMerchantLocationImpl) loc;
                    if (isDefault) {
                        defaultLocation = alternateLocation;
                    }
                }
            }

            if (defaultLocation == null)
                defaultLocation = alternateLocation;

            // An empty list, or one with no ACTIVE entry, creates a new location from the captured
            // coordinates and the active merchant; create takes longitude before latitude.
            if (defaultLocation == null) {
                Logging.d(LOG_TAG,
                        "Looks like Merchant doesn't have available locations, let's create a new one!");
                defaultLocation = CheckedInMerchantLocationImpl.Tools.create(longitude, latitude,
                        mCurrentMerchant);
            }

            // The saved location is assigned to the current merchant once the service succeeds
            defaultLocation.setAvailabilityType(Merchant.AvailabilityTypeEnum.OPEN);
            // The active merchant must be a MerchantImpl with a non-null gratuity type, or this
            // line throws.
            defaultLocation.setGratuityType(((MerchantImpl) mCurrentMerchant).getGratuityType().name());
            // An existing location is moved to the device's current coordinates before it is
            // saved.
            defaultLocation.setLongitude(longitude);
            defaultLocation.setLatitude(latitude);
            mMerchantService.saveMerchantLocation(defaultLocation,
                    new ServiceCallback<CheckedInMerchantLocation>() {
                        public void invoke(CheckedInMerchantLocation response) {
                            // Only the check-in action reaches this save, so responseHandler is
                            // normally set here.
                            if (null != responseHandler) {
                                if (isSuccess()) {
                                    ((MerchantImpl) mCurrentMerchant).setCheckedInMerchantLocation(response);
                                    responseHandler.onSuccess(mCurrentMerchant);
                                } else {
                                    // Every failed save reports MerchantNotCheckedIn with a fixed
                                    // message rather than the converted service error.
                                    responseHandler
                                            .onError(new PPError<MerchantErrors>(
                                                    MerchantErrors.MerchantNotCheckedIn,
                                                    "Cannot perform operation. Merchant not checked in."));
                                }
                            }
                        }
                    });
        }

        private void handleHereApiCheckin(List<CheckedInMerchantLocation> merchantLocations) {
            boolean locationFound = false;

            for (CheckedInMerchantLocation merchantLoc : merchantLocations) {
                CheckedInMerchantLocationImpl mContextMerchantLocationImpl = (CheckedInMerchantLocationImpl) merchantLoc;
                // Names compare ignoring case; the location's internal name must be non-null,
                // while a null merchant name simply never matches.
                if (mContextMerchantLocationImpl.getInternalName().equalsIgnoreCase(
                        mCurrentMerchant.getInternalName())) {
                    // If we already have this location saved, we store this location and perform
                    // the action
                    locationFound = true;
                    ((MerchantImpl) mCurrentMerchant).setCheckedInMerchantLocation(merchantLoc);
                    // The first match wins, is stored on the active merchant, and ends the scan.
                    break;
                }
            }
            // With no match, a check-in goes on to the service, while check-out and lookup end
            // with MerchantNotCheckedIn.
            performAction(locationFound);
        }

        @Override
        public void onError(PPError<MerchantErrors> error) {
            // Failures of the list fetch go to clientListHandler for Lookup and to responseHandler
            // for Checkin and Checkout.
            if (null != clientListHandler) {
                clientListHandler.onError(error);
            } else {
                responseHandler.onError(error);
            }
        }

        private void performAction(boolean locationFound) {
            Logging.d(LOG_TAG, "performAction IN action: " + action);
            switch (action) {
            case Checkin:
                // A matched location means the check-in succeeds without another service call,
                // returning the merchant that now carries that location.
                if (locationFound) {
                    Logging.d(LOG_TAG,
                            "performAction: Merchant Already checked in. Hence returning Success");
                    responseHandler.onSuccess(mCurrentMerchant);
                } else {
                    Logging.d(
                            LOG_TAG,
                            "performAction: Looks like Merchant is not checked in at other location. Hence proceeding further for checking in..");
                    performMerchantCheckin(latitude, longitude, bannerMessage, responseHandler);
                }
                break;

            case Checkout:
                if (locationFound) {
                    Logging.d(
                            LOG_TAG,
                            "Looks like the Merchat is checked in. Hence proceeding further for checking him out");
                    // The location stored during the match is what the service check-out then
                    // clears on success.
                    performMerchantCheckout(responseHandler);
                } else {
                    Logging.e(LOG_TAG,
                            "Looks like Merchant is not logged it. How to checkout with out checking in??");
                    responseHandler.onError(new PPError<MerchantErrors>(
                            MerchantErrors.MerchantNotCheckedIn,
                            "Cannot perform operation. Merchant not checked in."));
                }

                break;

            case Lookup:
                if (locationFound) {
                    Logging.d(
                            LOG_TAG,
                            "Looks like Merchant is checked in at some place. Hence proceeding further to look up the checkedi n Clients list");
                    performCheckedInClientsLookup(clientListHandler);
                } else {
                    Logging.e(LOG_TAG,
                            "Looks like Merchant is not checked in at any place. How to get checked in clients list with out Merchant checking in??");
                    clientListHandler.onError(new PPError<MerchantErrors>(
                            MerchantErrors.MerchantNotCheckedIn,
                            "Cannot perform operation. Merchant not checked in."));
                }

                break;
            }
        }
    }

    /**
     * Converts an internal ServiceError to an external PPError.
     * 
     * @param e
     * @return
     */
    private PPError<MerchantManager.MerchantErrors> convertToPPError(ServiceError e) {
        // Only the error category is translated; the code and message from the service are kept in
        // the result below.
        MerchantErrors error = convertToLocationError(e);
        Logging.e(LOG_TAG, "MerchantError: " + error + " error code: " + e.getErrorCode()
                + " , Details: " + e.getDetails());
        // The caller sees the service's own code and message alongside the mapped MerchantErrors
        // value.
        return new PPError<MerchantErrors>(error, e.getErrorCode(), e.getMessage());
    }

    /**
     * Convert from ServiceError to MerchantErrors
     * 
     * @param e
     * @return
     */
    private MerchantErrors convertToLocationError(ServiceError e) {
        LibraryErrors.CommonErrors error = e.getCommonError();

        // A ServiceError with no common error maps to InvalidOperation, not Unknown.
        if (null == error) {
            return MerchantErrors.InvalidOperation;
        } else if (error == LibraryErrors.CommonErrors.UnparsableServerError) {
            return MerchantErrors.ServerError;
        } else if (error == LibraryErrors.CommonErrors.ConnectError
                || error == LibraryErrors.CommonErrors.AirplaneModeError
                || error == LibraryErrors.CommonErrors.NoNetworkAvailableError) {
            return MerchantErrors.NetworkError;
        } else if (error == LibraryErrors.CommonErrors.SocketTimeoutError) {
            return MerchantErrors.NetworkTimeout;
        } else if (error == LibraryErrors.CommonErrors.RequestAlreadyInFlight) {
            return MerchantErrors.RequestAlreadyInFlight;
        } else if (error == LibraryErrors.CommonErrors.NoTokenError
                || error == LibraryErrors.CommonErrors.AuthenticationError
                || error == LibraryErrors.CommonErrors.OAuthInvalidToken
                || error == LibraryErrors.CommonErrors.OAuthMissingToken
                || error == LibraryErrors.CommonErrors.OAuthScopeFailure) {
            return MerchantErrors.InvalidCredentials;
        } else if (error == LibraryErrors.CommonErrors.InvalidField
                || error == LibraryErrors.CommonErrors.InvalidFieldType
                || error == LibraryErrors.CommonErrors.InvalidJson
                || error == LibraryErrors.CommonErrors.MissingField
                || error == LibraryErrors.CommonErrors.InvalidPhoneNumber
                || error == LibraryErrors.CommonErrors.InvalidInfo) {
            return MerchantErrors.BadConfiguration;
        } else if (error == LibraryErrors.CommonErrors.UnsupportedRegion) {
            return MerchantErrors.UnsupportedRegion;
        } else if (error == LibraryErrors.CommonErrors.InvalidLongitude
                || error == LibraryErrors.CommonErrors.InvalidLatitude) {
            return MerchantErrors.InvalidLocation;
        } else if (error == LibraryErrors.CommonErrors.LocationClosed
                || error == LibraryErrors.CommonErrors.LocationDeleted
                || error == LibraryErrors.CommonErrors.LocationNotFound
                || error == LibraryErrors.CommonErrors.TabCircularTab
                || error == LibraryErrors.CommonErrors.TabDisabled
                || error == LibraryErrors.CommonErrors.TabNoFundingSource
                || error == LibraryErrors.CommonErrors.TabNotFound) {
            return MerchantErrors.LocationNotFound;
        } else if (error == LibraryErrors.CommonErrors.LocationNotOwned) {
            return MerchantErrors.LocationNotOwned;
        } else if (error == LibraryErrors.CommonErrors.LocationAlreadyExists) {
            // A location that already exists is reported to callers as an existing check-in.
            return MerchantErrors.MerchantAlreadyCheckedIn;
        } else {
            // Any common error not listed above falls through to Unknown, with its code and
            // details logged.
            Logging.e(LOG_TAG, "convertToLocationError : An unknown error! Error code: "
                    + e.getErrorCode() + " , Details: " + e.getDetails());
            return MerchantErrors.Unknown;
        }
    }

    private boolean isMerchantCheckedIn() {
        // Starts true and is cleared in the else branch; for example a merchant whose location has
        // an empty id counts as not checked in.
        boolean merchantCheckedIn = true;
        // The Merchant is checked in when the current merchant has a checked in location ID.
        if (null != mCurrentMerchant && null != mCurrentMerchant.getCheckedInMerchant()
                && StringUtil.isNotEmpty(mCurrentMerchant.getCheckedInMerchant().getLocationId())) {
            Logging.d(LOG_TAG, "isMerchantCheckedIn: Location ID found. Hence returning true");
        } else {
            Logging.d(LOG_TAG, "mCurrentMerchant:CheckedInMerchant Location obj is absent.");
            merchantCheckedIn = false;
        }
        return merchantCheckedIn;
    }

    /**
     * Rebuilds a location from the preference file only when a non-empty location id is stored,
     * and returns null otherwise.
     */
    private CheckedInMerchantLocation getCheckedInMerchantLocation() {
        CheckedInMerchantLocationImpl checkedInMerchantLocation = null;

        // reading this info from the preferences.
        sSharedPrefs = SDKCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String locationId = sSharedPrefs.getString(LOCATION_ID, null);

        if (StringUtil.isNotEmpty(locationId)) {
            checkedInMerchantLocation = new CheckedInMerchantLocationImpl();
            checkedInMerchantLocation.setLocationId(locationId);
            checkedInMerchantLocation.setStatus(sSharedPrefs.getString(STATUS, null));
            checkedInMerchantLocation.setCreateDate(sSharedPrefs.getString(CREATE_DATE, null));
            checkedInMerchantLocation.setUpdateDate(sSharedPrefs.getString(UPDATE_DATE, null));
            // Double.valueOf throws NullPointerException for a missing coordinate and
            // NumberFormatException for non-numeric text, so a stored id needs both coordinates
            // beside it, as saveCheckedInMerchantLocation writes them.
            checkedInMerchantLocation.setLatitude(Double.valueOf(sSharedPrefs.getString(LATITUDE,
                    null)));
            checkedInMerchantLocation.setLongitude(Double.valueOf(sSharedPrefs.getString(LONGITUDE,
                    null)));
        }

        return checkedInMerchantLocation;
    }

    /**
     * Writes all six keys in one synchronous commit, so they land in the file together.
     */
    private void saveCheckedInMerchantLocation(CheckedInMerchantLocation checkedInMerchantLocatio) {
        sSharedPrefs = SDKCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sSharedPrefs.edit();
        editor.putString(LOCATION_ID, checkedInMerchantLocatio.getLocationId());
        editor.putString(STATUS, checkedInMerchantLocatio.getStatus());
        editor.putString(CREATE_DATE, checkedInMerchantLocatio.getCreateDate());
        editor.putString(UPDATE_DATE, checkedInMerchantLocatio.getUpdateDate());
        // Coordinates are stored as decimal text, for example 37.25 becomes "37.25", which
        // getCheckedInMerchantLocation reads back with Double.valueOf.
        editor.putString(LATITUDE, String.valueOf(checkedInMerchantLocatio.getLatitude()));
        editor.putString(LONGITUDE, String.valueOf(checkedInMerchantLocatio.getLongitude()));
        editor.commit();
    }

    /**
     * Removes the same six keys in one commit, after which getCheckedInMerchantLocation returns
     * null.
     */
    private void deleteCheckedInMerchantLocation() {
        sSharedPrefs = SDKCore.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sSharedPrefs.edit();
        editor.remove(LOCATION_ID);
        editor.remove(STATUS);
        editor.remove(CREATE_DATE);
        editor.remove(UPDATE_DATE);
        editor.remove(LATITUDE);
        editor.remove(LONGITUDE);
        editor.commit();
    }

    /**
     * The three flows a MerchantLocationAction can resume once the location list arrives.
     */
    public enum Action {
        Checkin, Checkout, Lookup;
    }

    /**
     * Formats the current time in GMT as weekday, two-digit day, month, four-digit year, 24-hour
     * time and zone; weekday and month names follow the default locale, and a new formatter is
     * built per call, so no SimpleDateFormat instance is shared across threads.
     */
    private String getGMTTime() {
        TimeZone tz;
        DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z");
        tz = TimeZone.getTimeZone("GMT");
        df.setTimeZone(tz);
        return (df.format(new Date()));
    }

    /*
     * This method is a utility method to get a default Merchant.
     */

    public Merchant createDefaultMerchant() {
        String businessName = "PayPalHere POS";
        String countryCode = "US";
        String line1 = "123 Sample St";
        String city = "Springfield";
        String state = "CA";
        String currCode = "USD";
        String zip = "94111";
        String merchantPhoneNumber = "0000000000";
        String merchantEmail = null;

        Address.Builder builder = new AddressImpl.Builder();
        builder.setLine1(line1).setCity(city).setState(state).setPostalCode(zip)
                .setCountryCode(countryCode);
        // The address is built from the fixed values above, and the currency from the ISO code
        // USD.
        Address merchantAddress = builder.build();
        Currency merchantCurrency = Currency.getInstance(currCode);

        // Returns a new MerchantImpl on each call, with a null email; the active merchant is not
        // changed.
        Merchant dumMerchant = new MerchantImpl(businessName, null, merchantAddress, merchantEmail,
                merchantCurrency, merchantPhoneNumber);
        return dumMerchant;
    }

    public Merchant createDefaultMerchant(MerchantStatus merchantStatus) {
        // The cast holds because the no-argument overload always builds a MerchantImpl; the status
        // is applied to this new instance only.
        MerchantImpl m = (MerchantImpl)createDefaultMerchant();
        m.setMerchantStatusInfo(merchantStatus);
        return m;
    }

    /**
     * Starts the service whose getCurrentLocation result checkinMerchant needs before it can
     * proceed.
     */
    public void enableLocationService() {
        mLocationService.startLocationService();
    }

    public void disableLocationService() {
        // Stops the same location service that checkinMerchant reads its coordinates from.
        mLocationService.endLocationService();
    }
}
