package com.paypal.merchant.sdk.internal.authentication;

import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.compatibility.DeviceCompatibilityFactory;
import com.paypal.merchant.sdk.internal.domain.MerchantStatus;
import com.paypal.merchant.sdk.internal.domain.MerchantUserInfo;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.AuthenticationService;
import com.paypal.merchant.sdk.internal.service.AuthenticationServiceImpl;
import com.paypal.merchant.sdk.internal.service.InternalServiceCallback;
import com.paypal.merchant.sdk.internal.service.MerchantService;
import com.paypal.merchant.sdk.internal.service.MerchantServiceImpl;
import com.paypal.merchant.sdk.internal.service.ServiceCallback;
import com.paypal.merchant.sdk.internal.service.ServiceInterface;
import com.paypal.merchant.sdk.internal.service.ServiceInterfaceVolleyImpl;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.service.ServiceResponse;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.Calendar;
import java.util.Currency;
import java.util.List;

/**
 * Singleton that owns the credential checks and the refresh-and-replay path taken when a request
 * fails for OAuth credentials.
 */
public class AccessControlManagerImpl implements AccessControlManager {
    private static final String LOG_TAG = "PPHSDK+AccessControlManagerImpl";
    private static AccessControlManagerImpl sInstance;
    /**
     * retryAttempt is static and volatile, so it counts refresh attempts across all requests until
     * a refresh succeeds. With MAX_RETRY_LIMIT at 1, only a report that finds the count at 0 starts
     * a refresh.
     */
    private static final int MAX_RETRY_LIMIT = 1;
    private volatile static int retryAttempt = 0;
    private static ServiceInterface sServiceInterface;

    private AccessControlManagerImpl() {
        // Requests replayed by refreshCredentials go through the service interface obtained here.
        sServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
    }

    /**
     * Returns the singleton instance of Access Control Manager
     *
     * @return Instance of Access Control Manager
     */
    public synchronized static AccessControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new AccessControlManagerImpl();
        }

        return sInstance;
    }

    /*
      * Initializes a merchant context based on the given credentials,
      * by switching the account by setting the active merchant account
      * in the SDK and fetches details about the merchant account
      * from the backend.
      * Once the initialization of the merchant context is done,
      * the callback is triggered.
      */
    @Override
    public void initializeMerchant(final DefaultResponseHandler<Merchant,
        PPError<MerchantManager.MerchantErrors>> responseListener) {
        // Only OAuth credentials start the merchant setup. For any other credential type, neither
        // onSuccess nor onError is called.
        Credentials credentials = SDKCore.getCredentials();

        if (credentials instanceof OAuthCredentials) {
            final MerchantService merchantService = MerchantServiceImpl.getInstance();
            final MerchantManagerImpl merchantManagerImpl =
                (MerchantManagerImpl) MerchantManagerImpl.getInstance();

            /*
              * Checking merchant status in the first place.
              */
            merchantService.getMerchantStatus(new ServiceCallback<MerchantStatus>() {
                @Override
                public void invoke(final MerchantStatus merchantStatus) {
                    // A failed status call is reported as Unknown, carrying the message of the
                    // first service error, if any. The status must equal Ready, ignoring case,
                    // before user info is fetched.
                    if (!isSuccess() || merchantStatus == null) {
                        responseListener.onError(
                            new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.Unknown,
                                firstErrorMessage(getErrors())));
                        return;
                    }

                    /*
                      * Making sure the merchant account is in the appropriate
                      * state to proceed with.
                      */
                    if (merchantStatus.getStatus().equalsIgnoreCase(MerchantStatus.Status.
                        Ready.name())) {
                        merchantService.getMerchantUserInfo(new ServiceCallback<MerchantUserInfo>() {
                            @Override
                            public void invoke(final MerchantUserInfo response) {

                                // When user info fails or comes back null, onError is called with
                                // Unknown.
                                if (isSuccess() && response != null) {
                                    // The merchant is made active before its profile fields are
                                    // copied in. The compatibility model built near the end reads
                                    // the active merchant's country, so the country has to be set
                                    // before that step.
                                    Merchant merchant = merchantManagerImpl
                                        .createDefaultMerchant(merchantStatus);

                                    /* We will set the merchant as active here */
                                    merchantManagerImpl.setActiveMerchant(merchant, true);
                                    merchant.setBusinessName(response.getBusinessName());
                                    merchant.setPhoneNumber(response.getPhoneNumber());
                                    merchant.setAddress(response.getAddress());
                                    merchant.setEmail(response.getEmail());
                                    merchant.setUserCountry(response.getCountry());

                                    // When the country has no currency mapping, the merchant keeps
                                    // whatever currency createDefaultMerchant gave it.
                                    String currency = MerchantUtil
                                        .getCurrencyForCountry(response.getCountry());

                                    if (currency != null) {
                                        merchant.setMerchantCurrency(Currency.getInstance(currency));
                                    }

                                    //Fetch merchant preferences
                                    merchant.getMerchantPreferences(null);

                                    /* We will propagate the device compatibility info here */
                                    SDKCore.setDeviceCompatibilityModel(
                                        DeviceCompatibilityFactory.createDeviceCompatibility());
                                    // The listener is told of success before logging is set up.
                                    // Logging is configured only when the merchant has an email.
                                    responseListener.onSuccess(merchant);
                                    if (merchant.getEmail() != null) {
                                        Logging.ConfigureFirehoseLogging();
                                    }
                                } else {
                                    responseListener.onError(new PPError<MerchantManager.MerchantErrors>(
                                        MerchantManager.MerchantErrors.Unknown, firstErrorMessage(getErrors())));
                                }
                            }
                    });
                } else {
                        // Any status other than Ready ends here with InvalidMerchant, and the
                        // status text is appended to the message.
                        responseListener.onError(new PPError<MerchantManager.MerchantErrors>(MerchantManager.MerchantErrors.
                            InvalidMerchant, "Cannot proceed with this merchant account. " +
                            merchantStatus.getStatus()));
                    }
                }
            });
        }
    }

    /*
      * This method will be called to refresh the credentials in case of
      * any invalid credential error.
      */
    @Override
    public void refreshCredentials(final ServiceRequest request, final InternalServiceCallback
        callback) {
        // With null or non-OAuth credentials this method does nothing, and the callback is not
        // invoked.
        if (SDKCore.getCredentials() != null && SDKCore.getCredentials() instanceof OAuthCredentials) {
            OAuthCredentials credentials = (OAuthCredentials) SDKCore.getCredentials();

            // Without a refresh URL no refresh can be attempted. Authentication listeners are
            // told, and the caller gets the invalid-token error.
            if (StringUtil.isEmpty(credentials.getRefreshUrl())) {
                Logging.d(LOG_TAG, "Refresh url is missing within the credentials object.");
                PayPalHereSDK.notifyAuthenticationListeners();
                sendInvalidCredentialResponse(callback);
            } else {
                AuthenticationService authenticationService = AuthenticationServiceImpl
                    .getInstance();

                authenticationService.refreshAccessToken(credentials.getRefreshUrl(),
                        new ServiceCallback<OAuthCredentials>() {
                    @Override
                    public void invoke(OAuthCredentials response) {

                        // The refreshed credentials replace the old ones before the original
                        // request is resubmitted, so the replay carries the new token. The
                        // refused attempt's errors are cleared, so the replay is judged on its
                        // own answer.
                        if (response != null && isSuccess()) {
                            resetRetryCount();
                            SDKCore.setCredentials(response);
                            callback.getResponse().getErrors().clear();
                            sServiceInterface.submit(request, callback);
                        } else {
                            // A null error list and an empty one are both handled. In either case
                            // authentication listeners are notified and the caller gets the
                            // invalid-token error.
                            List<ServiceError> errors = getErrors();
                            if (errors != null && errors.size() > 0) {
                                ServiceError error = getErrors().get(0);
                                Logging.d(LOG_TAG, "Error while performing auto refresh of the " +
                                        "access token. " + error.getMessage());
                            } else {
                                Logging.d(LOG_TAG, "Error while performing auto refresh of the "
                                    + "access token. Unknown error.");
                            }

                            PayPalHereSDK.notifyAuthenticationListeners();
                            AccessControlManagerImpl.this.sendInvalidCredentialResponse(callback);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onInvalidCredentials(final ServiceRequest request, final InternalServiceCallback
        callback) {
        Credentials credentials = SDKCore.getCredentials();
        if (credentials instanceof OAuthCredentials) {
            // A refresh is tried only while retryAttempt is below MAX_RETRY_LIMIT (1). Once the
            // count reaches 1, OAuth credentials take no action here and the callback is not
            // invoked.
            if (retryAttempt < MAX_RETRY_LIMIT) {
                ++retryAttempt;
                refreshCredentials(request, callback);
            }
        } else {
            // Non-OAuth credentials cannot be refreshed, so the counter is cleared and
            // authentication listeners are told.
            resetRetryCount();
            PayPalHereSDK.notifyAuthenticationListeners();
        }
    }

    @Override
    public boolean isHavingValidCredentials() {
        boolean isValidCredentials = false;

        // Credentials are valid only when they are OAuth, have a non-empty token and refresh URL,
        // and expire strictly after now. An expiry equal to the current instant gives false.
        if (SDKCore.getCredentials() != null && SDKCore.getCredentials() instanceof OAuthCredentials) {
            OAuthCredentials credentials = (OAuthCredentials) SDKCore.getCredentials();

            if (StringUtil.isNotEmpty(credentials.getToken()) &&
                    StringUtil.isNotEmpty(credentials.getRefreshUrl()) &&
                    credentials.getExpirationDate() != null) {
                Calendar expDate = credentials.getExpirationDate();
                if (expDate.compareTo(Calendar.getInstance()) > 0) {
                    isValidCredentials = true;
                }
            }
        }
        return isValidCredentials;
    }

    @Override
    public boolean shouldPerformCredentialCheck() {
        boolean performCheck = false;

        // A check is due only for OAuth credentials that carry both a refresh URL and an expiry
        // date. The token itself is not examined.
        if (SDKCore.getCredentials() != null && SDKCore.getCredentials() instanceof
            OAuthCredentials) {
            OAuthCredentials credentials = (OAuthCredentials) SDKCore.getCredentials();

            if (StringUtil.isNotEmpty(credentials.getRefreshUrl()) &&
                    credentials.getExpirationDate() != null) {
                performCheck = true;
            } else {
                performCheck = false;
            }
        }
        return performCheck;
    }

    // The first service error's message, or "Unknown error." when the list is null or empty.
    private static String firstErrorMessage(List<ServiceError> errors) {
        return (errors != null && errors.size() > 0) ? errors.get(0).getMessage() : "Unknown error.";
    }

    private void resetRetryCount() {
        retryAttempt = 0;
    }

    private void sendInvalidCredentialResponse(InternalServiceCallback callback) {
        Logging.e(LOG_TAG, "Invalid Credentials Error");

        // The "520003" error is appended to the response the callback already holds, and that same
        // object is handed back through invoke.
        ServiceResponse svcResponse = callback.getResponse();
        svcResponse.addError(new ServiceError("520003", "ERROR DURING NETWORK CALL",
                "Invalid Authentication Token."));
        callback.invoke(svcResponse);
    }
}
