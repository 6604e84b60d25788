/*
 * Carries out invoice operations against a remote service and turns an invoice into the JSON body
 * those requests send. Each public operation reads the SDK's current credentials. OAuthCredentials
 * selects the Here* request and response types, HybridCredentials selects the mobile-acquiring
 * types, and any other credentials make the call throw a ServiceError on the caller's thread
 * before anything is submitted. A request goes out through the shared ServiceInterface. Its
 * outcome reaches the caller's ServiceCallback through an anonymous InternalServiceCallback, which
 * logs the result, sets the success flag and any mapped errors, then invokes the caller's callback
 * once. The nested Converters class builds the JSON: invoice fields, merchant, billing, line
 * items, tip, discounts and shipping.
 */
package com.paypal.merchant.sdk.internal.service;

import android.text.TextUtils;

import com.paypal.merchant.sdk.domain.Address;
import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.InvoiceItem;
import com.paypal.merchant.sdk.domain.PaymentTerms;
import com.paypal.merchant.sdk.domain.credentials.Credentials;
import com.paypal.merchant.sdk.domain.credentials.HybridCredentials;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;
import com.paypal.merchant.sdk.domain.shopping.Discount;
import com.paypal.merchant.sdk.domain.shopping.Shipping;
import com.paypal.merchant.sdk.domain.shopping.TaxRate;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.domain.shopping.DiscountImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.ShippingImpl;
import com.paypal.merchant.sdk.internal.domain.shopping.TaxRateImpl;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceCreateRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceCreateResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceDeleteRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceDeleteResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceGetRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceGetResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceUpdateRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereInvoiceUpdateResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceCancelRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceCancelResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceCreateRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceCreateResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceDeleteRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceDeleteResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceGetRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceGetResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceSendRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceSendResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceUpdateRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceUpdateResponse;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.Logging;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached only through getInstance(), because the constructor is private.
 * It holds no per-call state, so overlapping calls keep their own request, response and callback
 * objects in local variables.
 */
public class InvoiceServiceImpl implements InvoiceService {

    private static final String LOG_TAG = InvoiceServiceImpl.class.getSimpleName();

    /**
     * Transport used for every submit call. It is set once in the constructor from the
     * Volley-backed implementation's singleton.
     */
    private ServiceInterface mServiceInterface;

    /**
     * Created eagerly when the class initialises, so getInstance() never returns null and needs no
     * locking.
     */
    private static InvoiceService instance = new InvoiceServiceImpl();

    public static InvoiceService getInstance() {
        return instance;
    }

    /**
     * Binds the service to the Volley-backed transport singleton. Every instance of this class
     * therefore submits through the same ServiceInterface.
     */
    private InvoiceServiceImpl() {
        mServiceInterface = ServiceInterfaceVolleyImpl.getInstance();
    }

    /**
     * Credentials are read at call time, not cached, so a credential change between calls switches
     * the backend on the next call. On success the caller receives the invoice status. On failure
     * it receives null after the mapped errors have been added.
     */
    @Override
    public void createInvoice(final InvoiceImpl invoice, final ServiceCallback<InvoiceStatus> callback) {
        // A null result is not an instance of either credential type, so it falls through to the
        // final branch and throws the no-token ServiceError instead of submitting.
        Credentials creds = SDKCore.getCredentials();
        if (creds instanceof OAuthCredentials) {
            // Both the request and the response wrap the same invoice object. The response object
            // is built before submission and handed to the transport through getResponse.
            final HereInvoiceCreateRequest request = new HereInvoiceCreateRequest(invoice);
            final HereInvoiceCreateResponse response = new HereInvoiceCreateResponse(invoice);
            // Bridges the transport to the caller's callback. The invoke parameter shadows the
            // captured response, so the branches below read whatever object the transport passes
            // in.
            final InternalServiceCallback<HereInvoiceCreateResponse> serviceCallback = new InternalServiceCallback<HereInvoiceCreateResponse>() {
                @Override
                public HereInvoiceCreateResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final HereInvoiceCreateResponse response) {

                    // Create has no invoice id yet, so no description string is logged, unlike the
                    // other operations.
                    Logging.logServiceCallResult(request, response, null);

                    // Three outcomes are handled: success, failure with server errors, and failure
                    // with no errors. In every branch setSuccess and any addError run before
                    // invoke, so the caller's callback already holds the outcome when invoke
                    // fires.
                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getInvoiceStatus());
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        // Each server error is translated through LibraryErrors.mapApiErrors
                        // before it is added. A response with three errors therefore adds three
                        // library errors, in the same order.
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        // A failed response with no errors still reports exactly one UnknownError,
                        // so a caller that checks its error list on failure never finds it empty.
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }
            };
            // submit only queues the work. The caller's callback runs later through
            // serviceCallback.invoke, never from this method directly.
            mServiceInterface.submit(request, serviceCallback);
        } else if (creds instanceof HybridCredentials) {
            // The Hybrid path mirrors the OAuth path but uses the mobile-acquiring request and
            // response types, whose constructors also take the invoice.
            final InvoiceCreateRequest request = new InvoiceCreateRequest(invoice);
            final InvoiceCreateResponse response = new InvoiceCreateResponse(invoice);
            final InternalServiceCallback<InvoiceCreateResponse> serviceCallback = new InternalServiceCallback<InvoiceCreateResponse>() {
                @Override
                public InvoiceCreateResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final InvoiceCreateResponse response) {

                    Logging.logServiceCallResult(request, response, null);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getInvoiceStatus());
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.",
                                null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else {
            // Reached when the credentials are neither OAuth nor Hybrid, including when there are
            // none. The error is thrown synchronously, so the callback is never invoked.
            Logging.e(LOG_TAG, "createInvoice no supported authentication method specified");
            throw new ServiceError("01046", "You are attempting to use a method with no authentication method specified.", null, LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Same dispatch and outcome handling as createInvoice. The log description includes the
     * invoice id, read when the response arrives.
     */
    @Override
    public void updateInvoice(final InvoiceImpl invoice, final ServiceCallback<InvoiceStatus> callback) {
        Credentials creds = SDKCore.getCredentials();
        if (creds instanceof OAuthCredentials) {
            final HereInvoiceUpdateRequest request = new HereInvoiceUpdateRequest(invoice);
            // On the OAuth path the update response is built without the invoice. The Hybrid path
            // below does pass it.
            final HereInvoiceUpdateResponse response = new HereInvoiceUpdateResponse();
            final InternalServiceCallback<HereInvoiceUpdateResponse> serviceCallback = new InternalServiceCallback<HereInvoiceUpdateResponse>() {
                @Override
                public HereInvoiceUpdateResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final HereInvoiceUpdateResponse response) {
                    // invoice.getId() is read inside invoke, at response time. An id changed on
                    // the shared invoice while the request is in flight is what gets logged.
                    final String description = "withInvoiceID: " + invoice.getId();
                    Logging.logServiceCallResult(request, response, description);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getInvoiceStatus());
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else if (creds instanceof HybridCredentials) {
            final InvoiceUpdateRequest request = new InvoiceUpdateRequest(invoice);
            // The Hybrid update response takes the invoice, unlike its OAuth counterpart, so the
            // two paths differ in what the response object can reach.
            final InvoiceUpdateResponse response = new InvoiceUpdateResponse(invoice);
            final InternalServiceCallback<InvoiceUpdateResponse> serviceCallback = new InternalServiceCallback<InvoiceUpdateResponse>() {
                @Override
                public InvoiceUpdateResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final InvoiceUpdateResponse response) {
                    final String description = "withInvoiceID: " + invoice.getId();
                    Logging.logServiceCallResult(request, response, description);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getInvoiceStatus());
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "updateInvoice no supported authentication method specified");
            throw new ServiceError("01046", "You are attempting to use a method with no authentication method specified.", null, LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Delete reports a Boolean instead of a status. The caller receives true on success and false
     * on every failure path, never null.
     */
    @Override
    public void deleteInvoice(final InvoiceImpl invoice, final ServiceCallback<Boolean> callback) {
        Credentials creds = SDKCore.getCredentials();
        if (creds instanceof OAuthCredentials) {
            final HereInvoiceDeleteRequest request = new HereInvoiceDeleteRequest(invoice);
            final HereInvoiceDeleteResponse response = new HereInvoiceDeleteResponse();
            final InternalServiceCallback<HereInvoiceDeleteResponse> serviceCallback = new InternalServiceCallback<HereInvoiceDeleteResponse>() {
                @Override
                public HereInvoiceDeleteResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final HereInvoiceDeleteResponse response) {
                    final String description = "withInvoiceID: " + invoice.getId();
                    Logging.logServiceCallResult(request, response, description);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        // Success carries no payload beyond the flag, so the literal true is
                        // passed instead of anything read from the response.
                        callback.invoke(true);
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        // Failure passes false rather than null, so a caller unboxing the Boolean
                        // result does not hit a null value.
                        callback.invoke(false);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(false);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else if (creds instanceof HybridCredentials) {
            final InvoiceDeleteRequest request = new InvoiceDeleteRequest(invoice);
            final InvoiceDeleteResponse response = new InvoiceDeleteResponse();
            final InternalServiceCallback<InvoiceDeleteResponse> serviceCallback = new InternalServiceCallback<InvoiceDeleteResponse>() {
                @Override
                public InvoiceDeleteResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final InvoiceDeleteResponse response) {
                    final String description = "withInvoiceID: " + invoice.getId();
                    Logging.logServiceCallResult(request, response, description);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(true);
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(false);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(false);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "deleteInvoice: no supported authentication method specified");
            throw new ServiceError("01046", "You are attempting to use a method with no authentication method specified.", null, LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Fetches by the invoice's id. The given invoice is also passed to the response, and on
     * success the callback receives response.getInvoice().
     */
    @Override
    public void getInvoice(final InvoiceImpl invoice, final ServiceCallback<InvoiceImpl> callback) {
        Credentials creds = SDKCore.getCredentials();

        if (creds instanceof OAuthCredentials) {
            // Only the id goes into the request. The full invoice object goes into the response
            // constructor.
            final HereInvoiceGetRequest request = new HereInvoiceGetRequest(invoice.getId());
            final HereInvoiceGetResponse response = new HereInvoiceGetResponse(invoice);
            final InternalServiceCallback<HereInvoiceGetResponse> serviceCallback = new InternalServiceCallback<HereInvoiceGetResponse>() {

                @Override
                public HereInvoiceGetResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final HereInvoiceGetResponse response) {
                    final String description = "withInvoiceID: " + invoice.getId();
                    Logging.logServiceCallResult(request, response, description);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        // The value delivered is whatever the response returns from getInvoice,
                        // not the invoice argument captured by this method.
                        callback.invoke(response.getInvoice());
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else if (creds instanceof HybridCredentials) {
            // The Hybrid get follows the same shape: id-only request, and a response built around
            // the caller's invoice.
            final InvoiceGetRequest request = new InvoiceGetRequest(invoice.getId());
            final InvoiceGetResponse response = new InvoiceGetResponse(invoice);
            final InternalServiceCallback<InvoiceGetResponse> serviceCallback = new InternalServiceCallback<InvoiceGetResponse>() {

                @Override
                public InvoiceGetResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final InvoiceGetResponse response) {
                    final String description = "withInvoiceID: " + invoice.getId();
                    Logging.logServiceCallResult(request, response, description);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getInvoice());
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "getInvoice: no supported authentication method specified");
            throw new ServiceError("01046", "You are attempting to use a method with no authentication method specified.", null, LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Takes only an invoice id, not an invoice object. Only Hybrid credentials submit a request;
     * OAuth and unrecognised credentials both throw before anything is sent.
     */
    @Override
    public void sendInvoice(final String invoiceId, final ServiceCallback<InvoiceStatus> callback) {
        final Credentials creds = SDKCore.getCredentials();

        if (creds instanceof OAuthCredentials) {
            // The OAuth rejection uses the unsupported-operation category, which lets callers tell
            // it apart from the no-token category thrown for missing credentials.
            Logging.e(LOG_TAG, "sendInvoice is not supported with OAuthCredentials");
            throw new ServiceError("01045", "SendInvoice is not supported with this Authentication Method (OAUTH)", null, LibraryErrors.CommonErrors.UnSupportedOperationError);
        } else if (creds instanceof HybridCredentials) {
            final InvoiceSendRequest request = new InvoiceSendRequest(invoiceId);
            final InvoiceSendResponse response = new InvoiceSendResponse();
            InternalServiceCallback<InvoiceSendResponse> serviceCallback = new InternalServiceCallback<InvoiceSendResponse>() {
                @Override
                public InvoiceSendResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final InvoiceSendResponse response) {
                    // The description is built from the id parameter captured by the closure,
                    // because no invoice object is available here.
                    final String description = "withInvoiceID: " + invoiceId;
                    Logging.logServiceCallResult(request, response, description);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getInvoiceStatus());
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "sendInvoice: no supported authentication methods specified");
            throw new ServiceError("01046", "You are attempting to use a method with no authentication method specified.", null, LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Follows the same pattern as sendInvoice: Hybrid-only submission, with the resulting invoice
     * status or null delivered to the callback.
     */
    @Override
    public void cancelInvoice(final String invoiceId, final ServiceCallback<InvoiceStatus> callback) {
        final Credentials creds = SDKCore.getCredentials();
        if (creds instanceof OAuthCredentials) {
            Logging.e(LOG_TAG, "cancelInvoice is not supported with oAuthCredentials");
            throw new ServiceError("01045", "cancelInvoice is not supported with this Authentication Method (OAUTH)", null, LibraryErrors.CommonErrors.UnSupportedOperationError);
        } else if (creds instanceof HybridCredentials) {
            final InvoiceCancelRequest request = new InvoiceCancelRequest(invoiceId);
            final InvoiceCancelResponse response = new InvoiceCancelResponse();
            InternalServiceCallback<InvoiceCancelResponse> serviceCallback = new InternalServiceCallback<InvoiceCancelResponse>() {
                @Override
                public InvoiceCancelResponse getResponse() {
                    return response;
                }

                @Override
                public void invoke(final InvoiceCancelResponse response) {
                    final String description = "withInvoiceID: " + invoiceId;
                    Logging.logServiceCallResult(request, response, description);

                    if (response.isSuccess()) {
                        callback.setSuccess(true);
                        callback.invoke(response.getInvoiceStatus());
                    } else if (response.isSuccess() == false && response.hasErrors()) {
                        for (final ServiceError error : response.getErrors()) {
                            final ServiceError libraryError = LibraryErrors.mapApiErrors(error);
                            callback.addError(libraryError);
                        }
                        callback.setSuccess(false);
                        callback.invoke(null);
                    } else {
                        callback.addError(new ServiceError("-1", "The response indicates " +
                                "a failure but provided no message.", null, LibraryErrors.CommonErrors.UnknownError));
                        callback.setSuccess(false);
                        callback.invoke(null);
                    }
                }
            };
            mServiceInterface.submit(request, serviceCallback);
        } else {
            Logging.e(LOG_TAG, "cancelInvoice: no supported authentication methods sepecified");
            throw new ServiceError("01046", "You are attempting to use a method with no authentication method specified.", null, LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Each of the three branches throws synchronously and none submits a request. OAuth and Hybrid
     * credentials give the unsupported-operation category, and any other credentials give the
     * no-token category.
     */
    @Override
    public void searchInvoices(final String merchantEmail, final String origin, final int page, final int pageSize, final ServiceCallback<List<InvoiceImpl>> callback) {
        final Credentials creds = SDKCore.getCredentials();
        if (creds instanceof OAuthCredentials) {
            Logging.e(LOG_TAG, "searchInvoices not supported with OAuthCredentials");
            throw new ServiceError("01045", "searchInvoices is not supported with this Authentication Method (OAUTH)", null, LibraryErrors.CommonErrors.UnSupportedOperationError);
        } else if (creds instanceof HybridCredentials) {
            Logging.e(LOG_TAG, "searchInvoices not supported with HybridCredentials");
            throw new ServiceError("01045", "SearchInvoice is not supported with this Authentication Method (Hybrid)", null, LibraryErrors.CommonErrors.UnSupportedOperationError);
        } else {
            Logging.e(LOG_TAG, "searchInvoices: no supported authentication method specified");
            throw new ServiceError("01046", "You are attempting to use a method with no authentication method specified.", null, LibraryErrors.CommonErrors.NoTokenError);
        }
    }

    /**
     * Static helpers that build the invoice JSON body. Every key is added conditionally except a
     * fixed core set, and the order of the puts has no effect on the resulting object.
     */
    public static class Converters {

        /**
         * Pattern without a zone designator. getGMTDateTimeString formats in GMT and appends the
         * zone suffix itself.
         */
        private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

        /**
         * Builds the request body from the invoice, its merchant, buyer, items, tip, discounts and
         * shipping. The invoice and its merchant must be non-null, because getPaymentTerms and
         * getMerchant are called before any null check.
         */
        public static JSONObject toJSONObject(final InvoiceImpl invoice) {

            final JSONObject invoiceAsJSON = new JSONObject();

            try {

                // Read up front because it is only consulted later, to decide whether a dueDate
                // key is needed.
                final PaymentTerms terms = invoice.getPaymentTerms();

                invoiceAsJSON.put("merchantEmail", invoice.getMerchant().getEmail());

                // The currency comes from SDK-wide settings, not from the invoice, so every
                // invoice built here uses the SDK default currency.
                invoiceAsJSON.put("currencyCode", SDKCore.getDefaultCurrency());

                invoiceAsJSON.put("paymentTerms", "DueOnReceipt");

                // Written as the string "true" or "false", not as a JSON boolean.
                // taxCalculatedAfterDiscount further down is a real boolean.
                final String isTaxInclusiveJsonString = invoice.getTaxInclusive() ? "true" : "false";
                invoiceAsJSON.put("taxInclusive", isTaxInclusiveJsonString);

                String referrerCode = invoice.getReferrerCode();
                // TextUtils.isEmpty treats null and "" alike, so the key is added only for a
                // non-empty code.
                if (!TextUtils.isEmpty(referrerCode)) {
                    invoiceAsJSON.put("referrerCode", referrerCode);
                }

                // send the invoice date when one is set
                if (invoice.getInvoiceDate() != null) {

                    Date dateTime = invoice.getInvoiceDate();

                    // A date is sent as a GMT timestamp string, for example 1970-01-01T00:00:00Z
                    // for the epoch.
                    final String dateTimeStr = getGMTDateTimeString(dateTime);

                    invoiceAsJSON.put("invoiceDate", dateTimeStr);
                }

                final String logoUrl = invoice.getMerchant().getLogoUrl();
                if (logoUrl != null && logoUrl.contains("https://")) {
                    invoiceAsJSON.put("logoUrl", logoUrl);
                }

                // If the terms are due upon specified date, we need to specify the due date
                if (terms != null && terms.getTerms() != null && terms.getTerms().equals(PaymentTerms.DUE_ON_DATE_SPECIFIED.getTerms())) {

                    // Under due-on-specified-date terms a missing due date falls back to the
                    // current time, so the dueDate key is always present on this path.
                    Date dateTime = invoice.getDueDate();

                    if (dateTime == null) {
                        dateTime = new Date();
                    }

                    final String dateTimeStr = getGMTDateTimeString(dateTime);

                    invoiceAsJSON.put("dueDate", dateTimeStr);
                }

                // send the private memo as the note
                if (invoice.getPrivateMemo() != null) {
                    // The private memo is also written as merchantMemo near the end of this
                    // method. The two keys use different checks: null for note, null-or-empty for
                    // merchantMemo.
                    invoiceAsJSON.put("note", invoice.getPrivateMemo());
                }

                // specify merchant information
                final JSONObject merchantInfo = new JSONObject();

                // The merchant address is optional. When it is missing, merchantInfo carries only
                // the business name.
                final Address currentAddress = invoice.getMerchant().getCurrentAddress();

                if (currentAddress != null) {
                    final JSONObject address = addressToJson(currentAddress);
                    merchantInfo.put("address", address);
                }
                // businessName is put unconditionally. With org.json, putting a null value removes
                // the key, so a null name simply leaves it out.
                merchantInfo.put("businessName", invoice.getMerchant().getBusinessName());
                invoiceAsJSON.put("merchantInfo", merchantInfo);

                // add billing information if it exists
                if (invoice.getBuyerInfo() != null) {
                    final BuyerInfo buyer = invoice.getBuyerInfo();
                    // billingInfo is built only when buyer info exists. That means the anonymous
                    // fallback inside getCustomerInfoJson is reached here only when the buyer has
                    // no shipping details.
                    final JSONObject customerInfo = getCustomerInfoJson(invoice);
                    invoiceAsJSON.put("billingInfo", customerInfo);

                    // set the payer email, falling back to a default address when the buyer has none
                    if (buyer == null || buyer.getEmail() == null) {
                        // A buyer without an email still produces a payerEmail key, filled with a
                        // fixed fallback address.
                        invoiceAsJSON.put("payerEmail", "noreply@merchant.example");
                    } else {
                        invoiceAsJSON.put("payerEmail", buyer.getEmail());
                    }
                }

                // now add the items
                final JSONArray itemList = new JSONArray();
                if (invoice != null) {
                    final boolean taxEnabled = invoice.getTaxEnabled();
                    // Each item becomes one JSON entry. The quantity comes from the invoice, not
                    // the item, so the same item object can carry a per-invoice count.
                    for (final InvoiceItem invoiceItem : invoice.getItems()) {

                        final JSONObject itemAsJSON = new JSONObject();

                        itemAsJSON.put("name", invoiceItem.getName());
                        // Quantity and unit price go through BigDecimalUtils.formatAsDouble, while
                        // discount values below are put as returned by the Discount.
                        itemAsJSON.put("quantity", BigDecimalUtils.formatAsDouble(invoice.getQuantityForItem(invoiceItem)));
                        itemAsJSON.put("unitPrice", BigDecimalUtils.formatAsDouble(invoiceItem.getPrice()));

                        final TaxRate tax = invoiceItem.getTaxRate();
                        // Tax fields are written only when tax is enabled for the whole invoice
                        // and the item's rate passes validation. Otherwise the item carries no tax
                        // keys.
                        if (taxEnabled && TaxRateImpl.Validator.isValid(tax)) {
                            itemAsJSON.put("taxName", tax.getName());
                            itemAsJSON.put("taxRate", BigDecimalUtils.formatTaxAsString(tax.getRateAsPercent()));
                        }

                        final String desc = invoiceItem.getDescription();
                        if (desc != null) {
                            itemAsJSON.put("description", desc);
                        }

                        final Discount itemDiscount = invoiceItem.getLineItemDiscount();
                        if (itemDiscount != null && DiscountImpl.Validator.isValid(itemDiscount)) {
                            // A TotalOff discount is sent as an absolute amount, and every other
                            // type is sent as a percent. The two keys are never both set for one
                            // item.
                            if (itemDiscount.getType().equals(Discount.Type.TotalOff)) {
                                itemAsJSON.put("discountAmount", itemDiscount.getValue());
                            } else {
                                itemAsJSON.put("discountPercent", itemDiscount.getValue());
                            }
                        }

                        itemList.put(itemAsJSON);
                    }
                }

                if (invoice != null && invoice.getTipAmount() != null) {
                    final BigDecimal tip = invoice.getTipAmount();
                    // compareTo ignores scale, so a tip of 0.00 counts as zero and is skipped,
                    // whereas BigDecimal.equals would treat 0.00 and 0 as different. A non-zero
                    // tip becomes one extra item named Gratuity, with quantity 1.
                    if (tip != null && tip.compareTo(BigDecimal.ZERO) != 0) {
                        final JSONObject tipAsJSON = new JSONObject();
                        tipAsJSON.put("name", "Gratuity");
                        tipAsJSON.put("quantity", 1);
                        tipAsJSON.put("unitPrice", tip);
                        itemList.put(tipAsJSON);
                    }
                }

                // The API expects the items nested as itemList.item. An invoice with no items and
                // no tip still sends an empty array under that key.
                final JSONObject items = new JSONObject().put("item", itemList);
                invoiceAsJSON.put("itemList", items);

                // now check and add invoice level discount
                final Discount discount = invoice.getDiscount();
                // The invoice-level discount follows the same amount-or-percent rule as the
                // line-item discounts above.
                if (discount != null && DiscountImpl.Validator.isValid(discount)) {
                    if (discount.getType().equals(Discount.Type.TotalOff)) {
                        invoiceAsJSON.put("discountAmount", discount.getValue());
                    } else {
                        invoiceAsJSON.put("discountPercent", discount.getValue());
                    }
                }

                // add shipping if it exists
                final Shipping shipping = invoice.getShipping();
                // Shipping is sent only when it passes ShippingImpl validation. Its tax keys are
                // added only when hasTax reports a rate.
                if (shipping != null && ShippingImpl.Validators.isValid(shipping)) {
                    invoiceAsJSON.put("shippingAmount", shipping.getCost());
                    if (ShippingImpl.Validators.hasTax(shipping)) {
                        shipping.getTaxRate().getName();
                        // The shipping tax name sent is always the fixed label, whatever name the
                        // shipping rate carries.
                        invoiceAsJSON.put("shippingTaxName", "ShipTax");

                        // The shipping rate goes through a dedicated formatter. Item tax rates are
                        // formatted with BigDecimalUtils.formatTaxAsString instead.
                        final String taxRateFormattedForAPI = TaxRateImpl.Formatter.formatTaxrateForHereAPI(shipping.getTaxRate());
                        invoiceAsJSON.put("shippingTaxRate", taxRateFormattedForAPI);
                    }
                }

                // Always sent as true, so the server is told to apply tax to amounts after
                // discounts are taken off.
                invoiceAsJSON.put("taxCalculatedAfterDiscount", true);

                final String merchantMemo = invoice.getPrivateMemo();
                // Sent only for a non-empty memo, so an empty memo still yields note but not
                // merchantMemo.
                if (!TextUtils.isEmpty(merchantMemo)) {
                    invoiceAsJSON.put("merchantMemo", merchantMemo);
                }

            } catch (JSONException ex) {
                // A JSONException stops the remaining puts. The object is returned with whatever
                // keys were added before the failure, and no error reaches the caller.
                ex.printStackTrace();
            }
            return invoiceAsJSON;
        }

        /**
         * Maps an Address to the field names the invoice API uses. Fields whose getters return
         * null are left out, because org.json's put removes the key for a null value.
         */
        private static JSONObject addressToJson(Address currentAddress) throws JSONException {
            JSONObject address = new JSONObject();
            final String userInputCity = currentAddress.getCity();
            // An empty or null city is sent as "-", so the city key is always present and never
            // blank.
            final String city = TextUtils.isEmpty(userInputCity) ? "-" : userInputCity;
            address.put("postalCode", currentAddress.getPostalCode());
            address.put("id", currentAddress.getId());
            address.put("city", city);
            address.put("state", currentAddress.getState());
            // The country code is written under both country and countryCode with the same value.
            address.put("country", currentAddress.getCountryCode());
            address.put("countryCode", currentAddress.getCountryCode());
            address.put("line1", currentAddress.getLine1());
            address.put("line2", currentAddress.getLine2());
            return address;
        }

        /**
         * Builds billingInfo. Real buyer details are used only when the buyer has shipping
         * information; otherwise the fallback identity below is used, even if the buyer has names
         * set.
         */
        private static JSONObject getCustomerInfoJson(final InvoiceImpl invoice) throws JSONException {
            final JSONObject customerInfo = new JSONObject();
            final BuyerInfo buyer = invoice.getBuyerInfo();
            // The choice depends on getShipping() being non-null. A buyer with names but no
            // shipping object goes to the anonymous branch.
            if (buyer != null && buyer.getShipping() != null) {
                final Address currentAddress = buyer.getShipping().getAddress();
                if (currentAddress != null) {
                    final JSONObject address = addressToJson(currentAddress);
                    customerInfo.put("address", address);
                }
                final String invoiceBusinessName = buyer.getBusinessName();
                // An empty or null business name is replaced with a fixed default, so businessName
                // is always sent on this branch.
                final String businessName = TextUtils.isEmpty(invoiceBusinessName) ? "PayPal Here Customer" : invoiceBusinessName;
                customerInfo.put("firstName", buyer.getFirstName());
                customerInfo.put("lastName", buyer.getLastName());
                customerInfo.put("businessName", businessName);
                customerInfo.put("phone", buyer.getPhone());
            } else {
                // The fallback address comes from BuyerInfoImpl and may be null, in which case
                // billingInfo carries no address.
                final Address currentAddress = BuyerInfoImpl.getBuyerDefaultAddress();
                if (currentAddress != null) {
                    final JSONObject address = addressToJson(currentAddress);
                    customerInfo.put("address", address);
                }
                // The anonymous branch fills every name field with fixed text and uses a
                // placeholder phone number, so billingInfo always has these keys.
                customerInfo.put("firstName", "anonymous buyer");
                customerInfo.put("lastName", "anonymous buyer");
                customerInfo.put("businessName", "anonymous business");

                // placeholder phone number for an anonymous buyer
                customerInfo.put("phone", "0000000000");
            }
            return customerInfo;
        }

        /**
         * Formats any Date as yyyy-MM-ddTHH:mm:ss in GMT, followed by a literal Z. Milliseconds
         * are dropped, so 12:30:45.999 GMT becomes 12:30:45Z.
         */
        public static String getGMTDateTimeString(final Date dateTime) {
            // A new formatter is created for each call because SimpleDateFormat is not
            // thread-safe. Sharing one static instance across threads could corrupt its output.
            final SimpleDateFormat dtFormatGmt = new SimpleDateFormat(DATE_TIME_FORMAT);
            dtFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            // The Z suffix is appended as text, not produced by the pattern. It is correct only
            // because the formatter's zone was set to GMT on the previous line.
            final String dateTimeStr = new StringBuilder(dtFormatGmt.format(dateTime)).append("Z").toString();
            return dateTimeStr;
        }
    }
}
