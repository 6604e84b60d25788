/*
 * Parses the whole body with a fresh default DOM builder and hands the document to onSuccess. Any
 * exception from building the parser or from parsing becomes one error with code 01034 and the
 * exception's message as its details, followed by onFailure.
 */
package com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi;

import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.ServiceNetworkResponse;
import com.paypal.merchant.sdk.internal.service.ServiceResponse;
import com.paypal.merchant.sdk.internal.service.impl.AbstractResponse;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Base for XML responses: a body that parses as an XML document goes to onSuccess, anything else
 * is a failure.
 */
public abstract class AbstractXmlResponse extends AbstractResponse implements ServiceResponse<Document, ServiceNetworkResponse> {

    @Override
    public void parseResponse(ServiceNetworkResponse response) {
        // Stored first, so getNetworkResponse returns the response whether parsing succeeds or
        // fails.
        networkResponse = response;
        final Document document;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(response.data));
        } catch (Exception e) {
            addError(new ServiceError("01034", "Error parsing XML.", e.getMessage()));
            onFailure(response);
            return;
        }
        // The HTTP status is not checked in this method, so an error status with a well-formed XML
        // body still reaches onSuccess.
        onSuccess(document);
    }
}
