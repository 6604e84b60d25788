/*
 * Translates a ServiceError raised by a service call or by the library into a PPError typed with
 * TransactionManager.PaymentErrors for SDK callers. getError reads the error's CommonErrors value
 * and picks a payment error category through an if/else chain; some branches also pick a specific
 * user message resource, and every other branch falls back to the generic error string. The error
 * code passes through unchanged, and a separate developer message is attached for debugging. A
 * single shared mapper is obtained through getInstance.
 */
package com.paypal.merchant.sdk.internal.errormapper;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.TransactionManager;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.LibraryErrors;
import com.paypal.merchant.sdk.internal.exception.ServiceError;
import com.paypal.merchant.sdk.internal.util.StringUtil;

public class TransactionManagerErrorMapper extends BaseErrorMapper {

    /**
     * Created lazily and assigned only inside the synchronized getInstance, so concurrent first
     * calls still share one mapper.
     */
    private static TransactionManagerErrorMapper sInstance;

    /**
     * Private so that instances come only from getInstance.
     */
    private TransactionManagerErrorMapper() {
    }

    /**
     * synchronized makes the null check and the creation one step; without it, two threads could
     * both see null and build separate mappers.
     */
    public static synchronized TransactionManagerErrorMapper getInstance() {
        if (sInstance == null) {
            sInstance = new TransactionManagerErrorMapper();
        }
        return sInstance;
    }

    /**
     * Get the PPError object corresponding to the error returned by the server
     * or by local library.
     *
     * @param libError - The error returned by the server or created in the
     *                 library
     * @return PPError object representing the error from the server or by local library.
     */
    @Override
    public PPError<TransactionManager.PaymentErrors> getError(ServiceError libError) {
        // libError must be non-null. The common error itself can be null, for example when the
        // ServiceError was built without a commonError argument, and that case is handled first
        // below.
        LibraryErrors.CommonErrors commonError = libError.getCommonError();

        // An empty string means no specific message was chosen; the isNotEmpty check at
        // construction then substitutes the generic error text.
        String errorMessage = "";

        TransactionManager.PaymentErrors error;
        if (commonError == null) {
            // A missing common error is reported as InvalidOperation, not Unknown.
            error = TransactionManager.PaymentErrors.InvalidOperation;
        } else if (commonError == LibraryErrors.CommonErrors.UnparsableServerError) {
            error = TransactionManager.PaymentErrors.ServerError;
        } else if ((commonError == LibraryErrors.CommonErrors.ConnectError)
                || (commonError == LibraryErrors.CommonErrors.AirplaneModeError)) {
            // Connect and airplane-mode failures keep the generic message, unlike
            // NoNetworkAvailableError below, which shares the category but sets its own text.
            error = TransactionManager.PaymentErrors.NetworkError;
        } else if (commonError == LibraryErrors.CommonErrors.NoNetworkAvailableError) {
            error = TransactionManager.PaymentErrors.NetworkError;
            errorMessage = getString(R.string.sdk_no_network_available);
        } else if (commonError == LibraryErrors.CommonErrors.SocketTimeoutError) {
            error = TransactionManager.PaymentErrors.NetworkTimeout;
        } else if ((commonError == LibraryErrors.CommonErrors.PayError)
                || ((commonError == LibraryErrors.CommonErrors.PayReturnedReferral)
                || ((commonError == LibraryErrors.CommonErrors.PayUnknownAddress)
                || (commonError == LibraryErrors.CommonErrors.PayUnregisteredAccount)))) {
            // Example: PayReturnedReferral gives PaymentDeclined with the generic message, while
            // BadCard below gives the same category with a specific message.
            error = TransactionManager.PaymentErrors.PaymentDeclined;
        } else if (commonError == LibraryErrors.CommonErrors.BadCard) {
            error = TransactionManager.PaymentErrors.PaymentDeclined;
            errorMessage = getString(R.string.sdk_finalize_transaction_failure);
        } else if (commonError == LibraryErrors.CommonErrors.PayProcessingFailure) {
            error = TransactionManager.PaymentErrors.PaymentDeclined;
            errorMessage = getString(R.string.sdk_payment_processing_failure);
        } else if (commonError == LibraryErrors.CommonErrors.CardReaderDisabled) {
            error = TransactionManager.PaymentErrors.PaymentDeclined;
            errorMessage = getString(R.string.sdk_disabled_emv_terminal);
        } else if (commonError == LibraryErrors.CommonErrors.CardDecryptionFailure) {
            error = TransactionManager.PaymentErrors.PaymentDeclined;
            errorMessage = getString(R.string.sdk_decryption_failure);
        } else if (commonError == LibraryErrors.CommonErrors.UnsupportedCardType) {
            error = TransactionManager.PaymentErrors.PaymentDeclined;
            errorMessage = getString(R.string.sdk_unsupported_card_type);
        } else if ((commonError == LibraryErrors.CommonErrors.InvalidField)
                || ((commonError == LibraryErrors.CommonErrors.InvalidFieldType)
                || ((commonError == LibraryErrors.CommonErrors.InvalidJson)
                || ((commonError == LibraryErrors.CommonErrors.MissingField)
                || ((commonError == LibraryErrors.CommonErrors.InvalidPhoneNumber)
                || (commonError == LibraryErrors.CommonErrors.InvalidInfo)))))) {
            // All of these field, JSON and input validation failures collapse into
            // BadConfiguration with the generic message.
            error = TransactionManager.PaymentErrors.BadConfiguration;
        } else if ((commonError == LibraryErrors.CommonErrors.InvoiceAlreadyPaid)
                || ((commonError == LibraryErrors.CommonErrors.InvoiceInvalidId)
                || ((commonError == LibraryErrors.CommonErrors.InvoiceCannotBePaid)
                || ((commonError == LibraryErrors.CommonErrors.InvoiceMerchantAccountRestricted)
                || ((commonError == LibraryErrors.CommonErrors.InvoiceMerchantEmailMismatch)
                || (commonError == LibraryErrors.CommonErrors.InvoiceMerchantPrimaryEmailNotConfirmed)))))) {
            // These invoice problems share InvalidInvoiceDetail and the generic message;
            // InvoiceNumberAlreadyExists and BackDatedInvoice further down share the category but
            // carry their own text.
            error = TransactionManager.PaymentErrors.InvalidInvoiceDetail;
        } else if (commonError == LibraryErrors.CommonErrors.InvoiceNumberAlreadyExists) {
            error = TransactionManager.PaymentErrors.InvalidInvoiceDetail;
            errorMessage = getString(R.string.sdk_invoice_number_already_exists);
        } else if (commonError == LibraryErrors.CommonErrors.MerchantAccountLimited) {
            error = TransactionManager.PaymentErrors.MerchantAccountLimited;
            errorMessage = getString(R.string.sdk_merchant_account_limited);
        } else if (commonError == LibraryErrors.CommonErrors.BackDatedInvoice) {
            error = TransactionManager.PaymentErrors.InvalidInvoiceDetail;
            errorMessage = getString(R.string.sdk_back_dated_invoice);
        } else {
            // Any CommonErrors value not matched above becomes Unknown with the generic message.
            error = TransactionManager.PaymentErrors.Unknown;
        }

        /* developerErrorMessage is used for debugging purposes: the details if present,
        otherwise the message.
         */
        String developerErrorMessage;
        // Example: details "amount missing" with message "Bad request" gives "amount missing";
        // empty details give "Bad request".
        if (StringUtil.isNotEmpty(libError.getDetails())) {
            developerErrorMessage = libError.getDetails();
        }
        else {
            developerErrorMessage = libError.getMessage();
        }

        // The arguments are the chosen category, the error's own code, and the user-facing
        // message.
        PPError<TransactionManager.PaymentErrors> ppError = new PPError<TransactionManager.PaymentErrors>(
                error,
                libError.getErrorCode(),
                StringUtil.isNotEmpty(errorMessage) ? errorMessage
                        : getString(R.string.sdk_generic_error));
        // The developer message is set after construction because the constructor takes only
        // category, code and user message.
        ppError.setDeveloperErrorMessage(developerErrorMessage);
        return ppError;
    }
}
