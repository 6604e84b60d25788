/*
 * Chooses and holds the tracking descriptor for the send-receipt screen. getDescriptor maps the
 * send method and refund flag to one of four private subclasses. Each subclass supplies its own
 * page name and its own back and next link IDs to the tracking service held by
 * ReportingDescriptor. The presenter creates one descriptor during initComponents, then logs a
 * page view, back clicks and next clicks through it.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import com.paypal.merchant.sdk.internal.tracking.PageImpl;
import com.paypal.merchant.sdk.internal.tracking.ReportingDescriptor;
import com.paypal.merchant.sdk.internal.tracking.TrackingLinks;
import com.paypal.merchant.sdk.internal.tracking.TrackingPages;
import com.paypal.merchant.sdk.internal.tracking.TrackingService;

public class SendReceiptReportingDescriptor {

    public static Descriptor getDescriptor(final TrackingService trackingService,
                                           final SendReceiptActivity.SendMethod method,
                                           final boolean isRefund) {
        // Only EMAIL picks an email descriptor; PHONE and null both get a text descriptor, for
        // example PHONE with isRefund true gives RefundTextReceiptReportingDescriptor.
        if (SendReceiptActivity.SendMethod.EMAIL.equals(method)) {
            return (isRefund ? new RefundEmailReceiptReportingDescriptor(trackingService) : new EmailReceiptReportingDescriptor(trackingService));
        } else {
            return (isRefund ? new RefundTextReceiptReportingDescriptor(trackingService) : new TextReceiptReportingDescriptor(trackingService));
        }
    }

    /**
     * The private constructor limits subclasses to the classes nested here. Each subclass maps the
     * two link events to its own TrackingLinks.Receipt constant.
     */
    protected static abstract class Descriptor extends ReportingDescriptor {
        private Descriptor(TrackingService trackingService) {
            super(trackingService);
        }

        abstract void logBackLink();

        abstract void logNextLink();

    }

    /**
     * Sale receipt by email; the refund variants below differ only in their page and link
     * constants.
     */
    private static class EmailReceiptReportingDescriptor extends Descriptor {
        private EmailReceiptReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Receipt.Email;
        }

        @Override
        void logBackLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.EmailBack);
        }

        @Override
        void logNextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.EmailNext);
        }
    }

    /**
     * Used for PHONE and for any non-EMAIL method when the transaction is not a refund.
     */
    private static class TextReceiptReportingDescriptor extends Descriptor {
        private TextReceiptReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Receipt.Text;
        }

        @Override
        void logBackLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.TextBack);
        }

        @Override
        void logNextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.TextNext);
        }
    }

    private static class RefundEmailReceiptReportingDescriptor extends Descriptor {
        private RefundEmailReceiptReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Receipt.ReceiptRefundEmail;
        }

        @Override
        void logBackLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundReceiptEmailBack);
        }

        @Override
        void logNextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundReceiptEmailNext);
        }
    }

    /**
     * Picked for a refund whenever the method is not EMAIL.
     */
    private static class RefundTextReceiptReportingDescriptor extends Descriptor {
        private RefundTextReceiptReportingDescriptor(TrackingService trackingService) {
            super(trackingService);
        }

        @Override
        public PageImpl getPageName() {
            return TrackingPages.Receipt.ReceiptRefundText;
        }

        @Override
        void logBackLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundReceiptTextBack);
        }

        @Override
        void logNextLink() {
            mTrackingService.logLink(TrackingLinks.Receipt.RefundReceiptTextNext);
        }
    }

}
