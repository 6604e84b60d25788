/*
 * Refreshes an OAuth access token through a single shared instance. refreshAccessToken checks what
 * kind of credentials SDKCore holds: only OAuthCredentials lead to a request, submitted through
 * the ServiceInterface taken in the constructor. The internal callback turns the response into new
 * OAuthCredentials or into mapped errors, while hybrid or missing credentials get an error at
 * once. Every path ends with setSuccess and then invoke on the caller's callback, passing null on
 * failure.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AccessTokenRefreshRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.AccessTokenRefreshResponse;
import com.paypal.merchant.sdk.internal.util.Logging;

public class AuthenticationServiceImpl implements AuthenticationService {

	private static final String LOG_TAG = AuthenticationServiceImpl.class.getSimpleName();
	/**
	 * Static, but assigned only by the constructor, which getInstance runs once.
	 */
	private static ServiceInterface mService;
	private static AuthenticationServiceImpl sInstance = null;

	/**
	 * Get an instance of Authentication Service implementation.
	 * 
	 * @return An instance of Authentication Service implementation.
	 */
	public synchronized static AuthenticationService getInstance() {
		// getInstance is synchronized, so concurrent first calls still create one instance.
		if (sInstance == null) {
			sInstance = new AuthenticationServiceImpl();
		}
		return sInstance;
	}

	// Constructor
	private AuthenticationServiceImpl() {
		mService = ServiceInterfaceImpl.getInstance();
	}
	
	/**
	 * refreshUrl goes only into the request; the new credentials carry the refresh URL returned in
	 * the response.
	 */
	@Override
	public void refreshAccessToken(final String refreshUrl, final ServiceCallback<OAuthCredentials> serviceCallback) {

		Credentials credentials = SDKCore.getCredentials();

		if (credentials instanceof OAuthCredentials) {

			final AccessTokenRefreshRequest request = new AccessTokenRefreshRequest(refreshUrl);
			final AccessTokenRefreshResponse response = new AccessTokenRefreshResponse();

			// getResponse hands the service the response object created above; invoke's parameter
			// hides that outer variable and is the one checked.
			InternalServiceCallback<AccessTokenRefreshResponse>internalServiceCallback = new InternalServiceCallback<AccessTokenRefreshResponse>() {

				@Override
				public AccessTokenRefreshResponse getResponse() {
					return response;
				}

				@Override
				public void invoke(AccessTokenRefreshResponse response) {

					Logging.logServiceCallResult(request, response, null);

					if (response != null && response.isSuccess()) {

						// Token, refresh URL and expiry time all come from the response.
						OAuthCredentials mOAuthCredentials = new OAuthCredentials(response.getNewAccessToken(),
								response.getRefreshUrl(), response.getNewExpirationTime());

						serviceCallback.setSuccess(true);
						serviceCallback.invoke(mOAuthCredentials);

					}
					else if (response != null && !response.isSuccess() && response.hasErrors()) {
						// Each server error is mapped through LibraryErrors before being added, so
						// the caller sees library error types.
						for (ServiceError error : response.getErrors()) {
							serviceCallback.addError(LibraryErrors.mapApiErrors(error));
						}
						serviceCallback.setSuccess(false);
						serviceCallback.invoke(null);

					}
					else{
						// Covers a null response and a failed response that carries no errors.
						serviceCallback.addError(new ServiceError("-1", "The response indicates a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
						serviceCallback.setSuccess(false);
						serviceCallback.invoke(null);
					}
				}
			};

			mService.submit(request, internalServiceCallback);

		}
		else if (credentials instanceof HybridCredentials) {
			Logging.e(LOG_TAG, "refreshAccessToken not supported with Hybrid Authentication method");
			respondWith_UnsupportedOperation(serviceCallback);
		}
		else {
			Logging.e(LOG_TAG, "refreshAccessToken no supported authentication method specified");
			respondWith_NoAuthMethodSpecified(serviceCallback);
		}
	}
	
	/**
	 * Same failure shape as a failed refresh, with no request sent: one error, setSuccess(false),
	 * then invoke(null).
	 */
	private void respondWith_NoAuthMethodSpecified(ServiceCallback<?> serviceCallback) {

		serviceCallback.addError(new ServiceError("01046",
				"You are attempting to use a method with no authentication method specified.",
				null,
				LibraryErrors.CommonErrors.NoTokenError));
		serviceCallback.setSuccess(false);
		serviceCallback.invoke(null);
	}

	private void respondWith_UnsupportedOperation(ServiceCallback<?> serviceCallback) {

		serviceCallback.addError(new ServiceError("01045",
				"this operation is not supported with the authentication method you are using.",
				null,
				LibraryErrors.CommonErrors.UnSupportedOperationError));
		serviceCallback.setSuccess(false);
		serviceCallback.invoke(null);
	}
}
