/*
 * Each payment operation builds a request object and wraps it in an anonymous ServiceCall. That
 * call's getResult turns a successful response into what the caller's callback receives, while
 * failures reach the callback as null. The take-payment variants all go through takePayment, and
 * both finalize variants go through finalizePayment. Both of those copy the receipt details in the
 * response onto the invoice's buyer via updateBuyer. Capture, void and finalize change the record
 * that was passed in and hand that same instance back, so the caller's object and the callback
 * result are one object. Capture and void pick the id to act on with authorizationIdOf.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.domain.BuyerInfo;
import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.domain.SecureCreditCard;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.TransactionRecordImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceImpl;
import com.paypal.merchant.sdk.internal.domain.InvoiceStatus;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereAckResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCaptureRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCaptureResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCapturedRefundResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCheckRefundEligibilityRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereCheckRefundEligibilityResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereVoidRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.HereVoidResponse;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.RefundRequest;
import com.paypal.merchant.sdk.internal.service.impl.hereapi.SendReceiptRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.InvoiceStatusResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantFinalizePaymentRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantFinalizePaymentResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantTakePaymentRequest;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.MerchantTakePaymentResponse;
import com.paypal.merchant.sdk.internal.service.impl.mobileacquiringapi.RefundInvoiceRequest;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Singleton. Payments are taken and finalized through the mobile acquiring service; captures,
 * voids, card refunds, refund checks and receipts go through the REST and retail APIs.
 */
public class PaymentServiceImpl implements PaymentService {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static final PaymentService sInstance = new PaymentServiceImpl();

    public static PaymentService getInstance() {
        return sInstance;
    }

    /**
     * The private constructor keeps sInstance as the only instance.
     */
    private PaymentServiceImpl() {
    }

    @Override
    public void takePaymentWithCard(InvoiceImpl invoice, SecureCreditCard card, ServiceCallback<TransactionRecord> callback, boolean isAuthPayment) {
        // Only this variant gives the card to the request constructor; the check-in, cash and
        // cheque variants use the invoice-only constructor.
        takePayment(invoice, new MerchantTakePaymentRequest(invoice, card), isAuthPayment, callback);
    }

    @Override
    public void takePaymentWithCheckinId(InvoiceImpl invoice, String checkinId, ServiceCallback<TransactionRecord> callback, boolean isAuthPayment) {
        final MerchantTakePaymentRequest request = new MerchantTakePaymentRequest(invoice);
        // The check-in id is set as the request's tab, in place of card data.
        request.setTab(checkinId);
        takePayment(invoice, request, isAuthPayment, callback);
    }

    @Override
    public void takePaymentWithCash(InvoiceImpl invoice, ServiceCallback<TransactionRecord> callback) {
        // Cash is always a full sale: isAuthPayment is fixed to false, so no authorization is left
        // to capture or void.
        takePayment(invoice, new MerchantTakePaymentRequest(invoice), false, callback);
    }

    @Override
    public void takePaymentWithCheck(InvoiceImpl invoice, ServiceCallback<TransactionRecord> callback) {
        // This builds the same request as the cash variant, so only the invoice passed in tells
        // the two apart.
        takePayment(invoice, new MerchantTakePaymentRequest(invoice), false, callback);
    }

    /**
     * The record gets the transaction number, handle, auth and response codes; for an
     * authorization the number is also its authorization id. The masked buyer details and the
     * receipt tokens go to the invoice's buyer, for the receipt.
     */
    private void takePayment(final InvoiceImpl invoice, MerchantTakePaymentRequest request, final boolean isAuthPayment,
                             ServiceCallback<TransactionRecord> callback) {
        // The flag is set before submit so the request carries it when it is sent.
        request.setIsAuthPayment(isAuthPayment);
        // ServiceCall gets a fresh response object for the service interface to fill in, and it
        // calls getResult only when that response reports success.
        new ServiceCall<MerchantTakePaymentResponse, TransactionRecord>(request, new MerchantTakePaymentResponse(), callback) {
            @Override
            TransactionRecord getResult(MerchantTakePaymentResponse response) {
                // The cast needs the invoice to create a TransactionRecordImpl, because
                // setAuthorizationId and the later setTransactionId calls exist only there.
                final TransactionRecordImpl record = (TransactionRecordImpl) invoice.createTransactionRecord(
                        response.getTxNum(), response.getTxHandle(), response.getAuthCode(), response.getResponseCode());
                if (isAuthPayment) {
                    // For an authorization the transaction number is stored twice. This lets
                    // authorizationIdOf still find it after capturePayment replaces the
                    // transaction id with the capture id.
                    record.setAuthorizationId(response.getTxNum());
                }
                // Any of these values may be null in the response, and they are copied as they
                // are, overwriting what the buyer held.
                updateBuyer(invoice, response.getCustomerId(), response.getReceiptPreferenceToken(),
                        response.getMaskedEmail(), response.getMaskedPhone());
                return record;
            }
        }.submit();
    }

    private static void updateBuyer(Invoice invoice, String customerId, String preferenceToken, String maskedEmail, String maskedPhone) {
        // A null invoice, or an invoice without buyer info, makes this a no-op rather than an
        // error.
        final BuyerInfo buyer = invoice == null ? null : invoice.getBuyerInfo();
        if (buyer != null) {
            buyer.setReceiptCustomerId(customerId);
            buyer.setReceiptPreferenceToken(preferenceToken);
            buyer.setMaskedEmail(maskedEmail);
            buyer.setMaskedPhone(maskedPhone);
        }
    }

    @Override
    public String getCardPaymentPayload(InvoiceImpl invoice, SecureCreditCard card, String signature) {
        // Nothing is sent from here: the request is only built, given the signature and
        // serialized, and isAuthPayment is never set on it.
        final MerchantTakePaymentRequest request = new MerchantTakePaymentRequest(invoice, card);
        request.setSignature(signature);
        return request.getPayloadAsString();
    }

    @Override
    public void finalizePaymentForCard(TransactionRecord record, String signature, ServiceCallback<TransactionRecord> callback) {
        // A card sale is always finalized with the action "Sign". The request reuses the invoice
        // id, handle and response code that takePayment stored on the record, so the record must
        // come from a take-payment call.
        finalizePayment(record, new MerchantFinalizePaymentRequest(record.getPayPalInvoiceId(),
                record.getTransactionHandle(), "Sign", record.getResponseCode(), signature), callback);
    }

    @Override
    public void finalizePaymentForEmv(TransactionRecord record, String emvData, String signature, String action, ServiceCallback<TransactionRecord> callback) {
        // EMV finalization passes the caller's action and EMV data, so the same request type can
        // either complete or cancel the payment.
        finalizePayment(record, new MerchantFinalizePaymentRequest(record.getPayPalInvoiceId(),
                record.getTransactionHandle(), action, record.getResponseCode(), signature, emvData), callback);
    }

    /**
     * The callback gets the same record, with the final transaction number when one is returned.
     */
    private void finalizePayment(final TransactionRecord record, MerchantFinalizePaymentRequest request, ServiceCallback<TransactionRecord> callback) {
        new ServiceCall<MerchantFinalizePaymentResponse, TransactionRecord>(request, new MerchantFinalizePaymentResponse(), callback) {
            @Override
            TransactionRecord getResult(MerchantFinalizePaymentResponse response) {
                // A null or empty transaction number leaves the record's earlier transaction id in
                // place.
                if (StringUtil.isNotEmpty(response.getTxNum())) {
                    ((TransactionRecordImpl) record).setTransactionId(response.getTxNum());
                }
                // The buyer is reached through the record's invoice, so a record without an
                // invoice updates no buyer.
                updateBuyer(record.getInvoice(), response.getCustomerId(), response.getReceiptPreferenceToken(),
                        response.getMaskedEmail(), response.getMaskedPhone());
                return record;
            }
        }.submit();
    }

    private static String authorizationIdOf(TransactionRecord record) {
        // The authorization id is preferred, and an empty one falls back to the transaction id.
        // For example, authorization id "" with transaction id "T1" gives "T1", while
        // authorization id "A1" gives "A1" even after a capture has changed the transaction id.
        return StringUtil.defaultIfEmpty(record.getAuthorizationId(), record.getTransactionId());
    }

    /**
     * The callback gets the same record, which now names the capture as its transaction.
     */
    @Override
    public void capturePayment(final TransactionRecord record, BigDecimal amount, boolean isFinalCapture, ServiceCallback<TransactionRecord> callback) {
        // After a non-final capture the authorization id is unchanged, so a later capture on the
        // same record still targets the same authorization.
        new ServiceCall<HereCaptureResponse, TransactionRecord>(new HereCaptureRequest(authorizationIdOf(record), amount,
                isFinalCapture), new HereCaptureResponse(), callback) {
            @Override
            TransactionRecord getResult(HereCaptureResponse response) {
                ((TransactionRecordImpl) record).setTransactionId(response.getCaptureId());
                return record;
            }
        }.submit();
    }

    @Override
    public void voidAuthorization(final TransactionRecord record, ServiceCallback<TransactionRecord> callback) {
        // The amount sent is the invoice's grand total, so record.getInvoice() must not be null
        // here.
        new ServiceCall<HereVoidResponse, TransactionRecord>(new HereVoidRequest(authorizationIdOf(record),
                record.getInvoice().getGrandTotal()), new HereVoidResponse(), callback) {
            @Override
            TransactionRecord getResult(HereVoidResponse response) {
                // A void changes nothing on the record; it is returned as given.
                return record;
            }
        }.submit();
    }

    @Override
    public void doRefund(String transactionId, BigDecimal amount, ServiceCallback<TransactionRecord> callback) {
        // The refund is addressed only by transaction id and amount, with no record, so the result
        // has to be a new record.
        new ServiceCall<HereCapturedRefundResponse, TransactionRecord>(new RefundRequest(transactionId, amount),
                new HereCapturedRefundResponse(), callback) {
            @Override
            TransactionRecord getResult(HereCapturedRefundResponse response) {
                // The refund record holds only an id and a date, and no invoice, amounts or codes.
                final TransactionRecordImpl refund = new TransactionRecordImpl();
                refund.setTransactionId(response.getId());
                // The date is the device's clock when the success response is handled, not a time
                // from the server.
                refund.setTransactionDate(new Date());
                return refund;
            }
        }.submit();
    }

    @Override
    public void doCashOrCheckRefund(String invoiceId, ServiceCallback<InvoiceStatus> callback) {
        new ServiceCall<InvoiceStatusResponse, InvoiceStatus>(new RefundInvoiceRequest(invoiceId),
                new InvoiceStatusResponse(), callback) {
            @Override
            InvoiceStatus getResult(InvoiceStatusResponse response) {
                // The status object is passed through as the response parsed it.
                return response.getInvoiceStatus();
            }
        }.submit();
    }

    @Override
    public void doMerchantCheckRefundEligibility(SecureCreditCard card, String invoiceId, String transactionId, ServiceCallback<Boolean> callback) {
        new ServiceCall<HereCheckRefundEligibilityResponse, Boolean>(new HereCheckRefundEligibilityRequest(transactionId,
                invoiceId, card), new HereCheckRefundEligibilityResponse(), callback) {
            @Override
            Boolean getResult(HereCheckRefundEligibilityResponse response) {
                return response.getIsEligible();
            }
        }.submit();
    }

    @Override
    public void sendReceipt(TransactionRecord record, String emailOrPhone, boolean isEmail, String transactionType, ServiceCallback<Boolean> callback) {
        // The record and invoice overloads differ only in which SendReceiptRequest constructor
        // they use; both share the private sendReceipt.
        sendReceipt(new SendReceiptRequest(record, emailOrPhone, isEmail, transactionType), callback);
    }

    @Override
    public void sendReceipt(Invoice invoice, String emailOrPhone, boolean isEmail, String transactionType, ServiceCallback<Boolean> callback) {
        sendReceipt(new SendReceiptRequest(invoice, emailOrPhone, isEmail, transactionType), callback);
    }

    private void sendReceipt(SendReceiptRequest request, ServiceCallback<Boolean> callback) {
        new ServiceCall<HereAckResponse, Boolean>(request, new HereAckResponse(), callback) {
            @Override
            Boolean getResult(HereAckResponse response) {
                // Any successful acknowledgement counts as sent, because the response body is not
                // inspected.
                return Boolean.TRUE;
            }
        }.submit();
    }
}
