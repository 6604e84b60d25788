/*
 * Chooses and builds the tracking descriptor for the receipt options screen, based on whether the
 * session is a refund and whether it was cancelled or declined. The presenter calls getDescriptor
 * once, logs the page view and then calls a log*Link method when the merchant picks email, text or
 * no receipt. Descriptor supplies no-op link logging. The payment subclasses log payment receipt
 * links and attach the transaction ID to the payment-complete page, while the refund subclasses
 * log refund links. The cancel and decline variants override only getPageName and inherit their
 * parent's link logging.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions;

import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.domain.TransactionRecord;
import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchant.sdk.internal.tracking.ReportingDescriptor;
import com.paypal.merchant.sdk.internal.tracking.TrackingLinks;
import com.paypal.merchant.sdk.internal.tracking.TrackingPages;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the correct {@link ReportingDescriptor} for the receipt options page
 */
public class ReceiptOptionsReportingDescriptor {
    /**
     * Creates the correct {@link ReportingDescriptor} for the receipt options page
     *
     * @param trackingService   the {@link TrackingService} to log usage to
     * @param transactionSession  the transaction being logged.
     * @return a new {@link ReportingDescriptor}
     */
    public static Descriptor getDescriptor(
            TrackingService trackingService,
            TransactionSession transactionSession) {
        // Cancelled is checked before declined, so a session reporting both gets the cancel
        // descriptor. Every other refund state, including success and failure, falls through to
        // the refund-complete descriptor.
        if (transactionSession.isRefund()) {
            if (transactionSession.isTransactionCancelled()) {
                return new CancelRefundReceiptDeliveryReportingDescriptor(trackingService);
            } else if (transactionSession.isTransactionDeclined()) {
                return new DeclineRefundReceiptDeliveryReportingDescriptor(trackingService);
            } else {
                return new RefundReceiptDeliveryReportingDescriptor(trackingService);
            }
        } else {
            // Payment descriptors receive the transaction record, which may be null.
            // buildAdditionalInfo checks for null before reading it.
            if (transactionSession.isTransactionCancelled()) {
                return new CancelPaymentReceiptDeliveryReportingDescriptor(
                        trackingService,
                        transactionSession.getTransactionRecord());

            } else if (transactionSession.isTransactionDeclined()) {
                return new DeclinePaymentReceiptDeliveryReportingDescriptor(
                        trackingService,
                        transactionSession.getTransactionRecord());
            } else {
                // Every payment state that is neither cancelled nor declined ends up here, so both
                // successful and failed payments report the payment-complete page.
                return new PaymentReceiptDeliveryReportingDescriptor(
                        trackingService,
                        transactionSession.getTransactionRecord());
            }
        }

    }



    /**
     * Base class for logging from this page.
     */
    protected static class Descriptor extends ReportingDescriptor {
        public Descriptor(TrackingService trackingService) {
            super(trackingService);
        }

        /**
         * These package-private no-op defaults let the presenter call any log method on whichever
         * descriptor it got. Subclasses override the links they report.
         */
        void logEmailLink() {/* no-op */ }

        void logTextLink() {/* no-op */ }

        void logNoneLink() {/* no-op */}

        void logPrintLink() {/* no-op */}
    }

    /**
     * Reporting descriptor to use when the payment was successful (Common)
     */
    private static class PaymentReceiptDeliveryReportingDescriptor
            extends Descriptor {

        /**
         * Read only by buildAdditionalInfo to put the transaction ID into the page info. It may be
         * null.
         */
        private TransactionRecord mTransactionRecord;
        public PaymentReceiptDeliveryReportingDescriptor(
                TrackingService trackingService,
                TransactionRecord transactionRecord) {

            super(trackingService);
            this.mTransactionRecord = transactionRecord;
        }

        @Override
        public PageImpl getPageName() {
            // A new page is created that copies the name and parent of the PaymentComplete
            // constant. The additional info is then attached to this new object instead of to the
            // constant.
            PageImpl defaultPage = TrackingPages.Transaction.PaymentComplete;
            PageImpl page = PageImpl.createPage(defaultPage.getPageName(), defaultPage.getParent());
            page.withAdditionalInfo(buildAdditionalInfo());
            return page;
        }

        @Override
        void logEmailLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.EmailReceiptOptions);
        }

        @Override
        void logTextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.TextReceiptOptions);
        }

        @Override
        void logNoneLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.NoneReceiptOptions);
        }

        @Override
        void logPrintLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.PrintReceiptOptions);
        }

        /**
         * Returns an empty map when there is no record or the ID is empty. For example, a record
         * with ID "ABC123" yields one entry, keyed by the TRANSACTION_ID attribute name, with
         * value "ABC123".
         */
        private Map<String, String> buildAdditionalInfo() {
            Map<String, String> infoMap = new HashMap<>();
            if (mTransactionRecord != null) {
                String transactionID = mTransactionRecord.getTransactionId();
                if (StringUtil.isNotEmpty(transactionID)) {
                    infoMap.put(TrackingService.TrackingAttributes.TRANSACTION_ID.getAttrName(), transactionID);
                }
            }

            return infoMap;
        }
    }

    /**
     * Correct page and link plumbing when payment is cancelled
     */
    private static class CancelPaymentReceiptDeliveryReportingDescriptor
            extends PaymentReceiptDeliveryReportingDescriptor {
        private CancelPaymentReceiptDeliveryReportingDescriptor(
                TrackingService trackingService,
                TransactionRecord transactionRecord) {
            super(trackingService, transactionRecord);
        }

        /**
         * Returns the PaymentCanceled constant as is, so this page carries no transaction ID info.
         * Link logging is inherited, so choices on a cancelled payment log the same payment
         * receipt links as a completed one.
         */
        @Override
        public PageImpl getPageName() {
            return TrackingPages.Transaction.PaymentCanceled;
        }
    }

    /**
     * Correct page and link plumbing when payment is declined
     */
    private static class DeclinePaymentReceiptDeliveryReportingDescriptor
            extends PaymentReceiptDeliveryReportingDescriptor {
        private DeclinePaymentReceiptDeliveryReportingDescriptor(
                TrackingService trackingService,
                TransactionRecord transactionRecord) {
            super(trackingService, transactionRecord);
        }

        @Override
        public PageImpl getPageName() {
            // Like the cancel variant, this reports the shared decline page without transaction
            // info and keeps the inherited payment link logging.
            return TrackingPages.Transaction.PaymentDecline;
        }
    }

    /**
     * Refund descriptors take no transaction record, so refund pages carry no transaction ID. Each
     * link choice maps to the refund counterpart of the payment link.
     */
    private static class RefundReceiptDeliveryReportingDescriptor
            extends Descriptor {
        public RefundReceiptDeliveryReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {

            return TrackingPages.Transaction.RefundComplete;
        }

        @Override
        void logEmailLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundEmailReceiptOptions);
        }

        @Override
        void logTextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundTextReceiptOptions);
        }

        @Override
        void logNoneLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundNoneReceiptOptions);
        }

        @Override
        void logPrintLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundPrintReceiptOptions);
        }
    }

    /**
     * Changes only the reported page to RefundCanceled. The refund link logging is inherited
     * unchanged.
     */
    private static class CancelRefundReceiptDeliveryReportingDescriptor
            extends RefundReceiptDeliveryReportingDescriptor {
        private CancelRefundReceiptDeliveryReportingDescriptor(
                TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Transaction.RefundCanceled;
        }
    }

    /**
     * Changes only the reported page to RefundDecline. The refund link logging is inherited
     * unchanged.
     */
    private static class DeclineRefundReceiptDeliveryReportingDescriptor
            extends RefundReceiptDeliveryReportingDescriptor {
        private DeclineRefundReceiptDeliveryReportingDescriptor(
                TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Transaction.RefundDecline;
        }
    }
}
