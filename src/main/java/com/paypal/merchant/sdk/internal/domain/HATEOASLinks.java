package com.paypal.merchant.sdk.internal.domain;

/**
 * A link returned by a REST service: where it points, its relation and the HTTP method to use.
 */
public interface HATEOASLinks {

    String getHref();

    String getRel();

    String getHttpMethod();
}
