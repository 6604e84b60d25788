package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.service.ServiceRequest;

/**
 * Base for the name-value requests of the classic API, POSTed as a URL-encoded form.
 */
public abstract class AbstractXmlRequest extends ServiceRequest {

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }
}
