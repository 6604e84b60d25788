/*
 * Maps the error code of a ServiceError onto the CommonErrors enum. mapApiErrors is the entry
 * point: when the error has no category yet, it fills one in from commonErrorFor. commonErrorFor
 * is a fixed string switch over numeric codes and a few upper-case code names.
 */
package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.internal.exception.ServiceError;

/**
 * Sorts the errors of the services and of the SDK into common categories.
 */
public final class LibraryErrors {

    /**
     * commonErrorFor returns only a subset of these constants; the rest never come out of this
     * class.
     */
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
        // An existing category wins: an error that already carries one is never overwritten, even
        // when its code maps to a different category.
        if (error.getCommonError() == null) {
            // For an unknown or null code this stores null, so the error is left without a
            // category.
            error.setCommonError(commonErrorFor(error.getErrorCode()));
        }
        // The same object is changed in place and returned, so the argument and the result refer
        // to one error.
        return error;
    }

    private static CommonErrors commonErrorFor(String code) {
        // This check is needed because a switch on a null String throws NullPointerException.
        if (code == null) {
            return null;
        }
        // Matching is exact and case-sensitive. "580041" gives InvoiceInvalidId, but
        // "validation_error", or "580041" with a space added, falls to default and returns null.
        switch (code) {
            case "01016":
                return CommonErrors.NoNetworkAvailableError;
            case "01020":
            // Several codes share one category by falling through to the same return; 01020 and
            // 01034 both give UnparsableServerError.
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
            // the payment service's refusals of invoices, payments, locations, check-ins and receipts
            case "580010":
            case "580041":
            case "580070":
                return CommonErrors.InvoiceInvalidId;
            case "580030":
            case "580032":
            case "580033":
            case "580034":
                return CommonErrors.InvoiceCannotBePaid;
            case "580020":
            case "580043":
            case "580061":
                return CommonErrors.MissingField;
            case "580021":
            case "580022":
            case "580036":
            case "580037":
            case "580039":
            case "580071":
            case "CURRENCY_MISMATCH":
            case "VALIDATION_ERROR":
            case "CAPTURE_AMOUNT_LIMIT_EXCEEDED":
            case "REFUND_EXCEEDED_TRANSACTION_AMOUNT":
                return CommonErrors.InvalidField;
            case "580060":
            case "INVALID_RESOURCE_ID":
                return CommonErrors.InvalidInfo;
            case "580035":
                return CommonErrors.MerchantAccountLimited;
            case "580038":
            case "580404":
                // UnSupportedOperationError also comes from 01045, so the category alone does not
                // show which code caused it.
                return CommonErrors.UnSupportedOperationError;
            case "580040":
                return CommonErrors.BadCard;
            case "580050":
                return CommonErrors.LocationNotFound;
            case "580051":
                return CommonErrors.LocationClosed;
            case "580052":
                return CommonErrors.InvalidLatitude;
            case "580054":
                return CommonErrors.InvalidLongitude;
            case "580053":
                return CommonErrors.TabNotFound;
            default:
                return null;
        }
    }
}
