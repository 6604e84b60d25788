/*
 * Holds one raw HTTP result. Its fields are final, but the byte array and header map are stored as
 * given rather than copied.
 */
package com.paypal.merchant.sdk.internal.service;

import java.util.Map;

/**
 * The raw HTTP result of a request.
 */
public class ServiceNetworkResponse {

    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean notModified;

    public ServiceNetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
    }
}
