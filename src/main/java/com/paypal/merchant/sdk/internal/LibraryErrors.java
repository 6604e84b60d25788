package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.internal.exception.ServiceError;

/**
 * Sorts the errors of the services and of the SDK into common categories.
 */
public final class LibraryErrors {

    public enum CommonErrors {
        AirplaneModeError,
        AuthenticationError,
        BackDatedInvoice,
        BadCard,
        CardDecryptionFailure,
        CardReaderDisabled,
        ConnectError,
        InvalidField,
        InvalidFieldType,
        InvalidInfo,
        InvalidJson,
        InvalidLatitude,
        InvalidLongitude,
        InvalidPhoneNumber,
        InvoiceAlreadyPaid,
        InvoiceCannotBePaid,
        InvoiceInvalidId,
        InvoiceMerchantAccountRestricted,
        InvoiceMerchantEmailMismatch,
        InvoiceMerchantPrimaryEmailNotConfirmed,
        InvoiceNumberAlreadyExists,
        LocationAlreadyExists,
        LocationClosed,
        LocationDeleted,
        LocationNotFound,
        LocationNotOwned,
        MerchantAccountLimited,
        MissingField,
        NoNetworkAvailableError,
        NoTokenError,
        OAuthInvalidToken,
        OAuthMissingToken,
        OAuthScopeFailure,
        PayError,
        PayProcessingFailure,
        PayReturnedReferral,
        PayUnknownAddress,
        PayUnregisteredAccount,
        RequestAlreadyInFlight,
        RequestForContactTransaction,
        SocketTimeoutError,
        TabCircularTab,
        TabDisabled,
        TabNoFundingSource,
        TabNotFound,
        UnSupportedOperationError,
        UnknownError,
        UnparsableServerError,
        UnsupportedCardType,
        UnsupportedRegion
    }

    private LibraryErrors() {
    }

    /**
     * Gives an error without a common category the category of its code. The error is returned
     * as it is when it already has one or when its code is not known here.
     */
    public static ServiceError mapApiErrors(ServiceError error) {
        if (error.getCommonError() == null) {
            error.setCommonError(commonErrorFor(error.getErrorCode()));
        }
        return error;
    }

    private static CommonErrors commonErrorFor(String code) {
        if (code == null) {
            return null;
        }
        switch (code) {
            case "01016":
                return CommonErrors.NoNetworkAvailableError;
            case "01020":
            case "01034":
                return CommonErrors.UnparsableServerError;
            case "01031":
                return CommonErrors.ConnectError;
            case "01038":
                return CommonErrors.SocketTimeoutError;
            case "01045":
                return CommonErrors.UnSupportedOperationError;
            case "01046":
                return CommonErrors.NoTokenError;
            case "520003":
                return CommonErrors.OAuthInvalidToken;
            case "580046":
                return CommonErrors.InvoiceNumberAlreadyExists;
            default:
                return null;
        }
    }
}
