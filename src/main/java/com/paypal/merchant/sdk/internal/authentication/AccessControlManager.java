/*
 * initializeMerchant reports either a Merchant or a MerchantErrors PPError to its handler.
 * refreshCredentials and onInvalidCredentials each take a pending service request together with
 * its internal callback. The two boolean queries report whether the current credentials are valid
 * and whether they should be checked.
 */
package com.paypal.merchant.sdk.internal.authentication;

import com.paypal.merchant.sdk.MerchantManager;
import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.service.InternalServiceCallback;
import com.paypal.merchant.sdk.internal.service.ServiceRequest;

/**
 * Sets up the merchant for the current credentials and keeps OAuth credentials fresh for the
 * service interface.
 */
public interface AccessControlManager {

    void initializeMerchant(DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> responseListener);

    void refreshCredentials(ServiceRequest request, InternalServiceCallback callback);

    void onInvalidCredentials(ServiceRequest request, InternalServiceCallback callback);

    boolean isHavingValidCredentials();

    boolean shouldPerformCredentialCheck();
}
