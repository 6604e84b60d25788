/*
 * Holds the shared page constants screens report, each built once at class load as a child of its
 * group's root page, so its full name is the root name, a colon and the page name. The roots are
 * private and only their children are exposed. Because each constant is one shared PageImpl,
 * details set through withAdditionalInfo stay on that object for every later report of the page.
 */
package com.paypal.merchant.sdk.internal.tracking;

/**
 * The tracked pages of the SDK screens, grouped below a parent page per flow.
 */
public final class TrackingPages {

    /**
     * Only a holder of constants; it is never instantiated.
     */
    private TrackingPages() {
    }

    public static final class Transaction {
        /**
         * Must stay declared before the pages: static fields are set in textual order, and a page
         * created earlier would get a null parent and lose its "Transaction:" prefix.
         */
        private static final PageImpl PARENT = PageImpl.createPage("Transaction", null);
        /**
         * Reports as "Transaction:PaymentComplete".
         */
        public static final PageImpl PaymentComplete = PageImpl.createPage("PaymentComplete", PARENT);
        public static final PageImpl PaymentCanceled = PageImpl.createPage("PaymentCanceled", PARENT);
        public static final PageImpl PaymentDecline = PageImpl.createPage("PaymentDecline", PARENT);
        public static final PageImpl RefundComplete = PageImpl.createPage("RefundComplete", PARENT);
        public static final PageImpl RefundCanceled = PageImpl.createPage("RefundCanceled", PARENT);
        public static final PageImpl RefundDecline = PageImpl.createPage("RefundDecline", PARENT);
    }

    public static final class Receipt {
        /**
         * Root of the receipt pages, e.g. Email reports as "Receipt:Email"; like each PARENT, it
         * must precede the pages using it.
         */
        private static final PageImpl PARENT = PageImpl.createPage("Receipt", null);
        public static final PageImpl Email = PageImpl.createPage("Email", PARENT);
        public static final PageImpl Text = PageImpl.createPage("Text", PARENT);
        /**
         * The page name here already includes "Receipt", giving "Receipt:ReceiptRefundEmail".
         */
        public static final PageImpl ReceiptRefundEmail = PageImpl.createPage("ReceiptRefundEmail", PARENT);
        public static final PageImpl ReceiptRefundText = PageImpl.createPage("ReceiptRefundText", PARENT);
    }

    public static final class SoftwareUpdate {
        /**
         * Root of the reader software update pages, so UpdatesOS reports as
         * "SoftwareUpdate:UpdatesOS".
         */
        private static final PageImpl PARENT = PageImpl.createPage("SoftwareUpdate", null);
        public static final PageImpl UpdatesCardReaderUninitialized = PageImpl.createPage("UpdatesCardReaderUninitialized", PARENT);
        public static final PageImpl UpdatesRequireOSMPIConfig = PageImpl.createPage("UpdatesRequireOSMPIConfig", PARENT);
        public static final PageImpl UpdatesRequireMPIConfig = PageImpl.createPage("UpdatesRequireMPIConfig", PARENT);
        public static final PageImpl UpdatesRequireOSConfig = PageImpl.createPage("UpdatesRequireOSConfig", PARENT);
        public static final PageImpl UpdatesRequireOSMPI = PageImpl.createPage("UpdatesRequireOSMPI", PARENT);
        public static final PageImpl UpdatesRequireOnlyConfig = PageImpl.createPage("UpdatesRequireOnlyConfig", PARENT);
        public static final PageImpl UpdatesRequireOnlyMPI = PageImpl.createPage("UpdatesRequireOnlyMPI", PARENT);
        public static final PageImpl UpdatesRequireOnlyOS = PageImpl.createPage("UpdatesRequireOnlyOS", PARENT);
        public static final PageImpl UpdatesDownloading = PageImpl.createPage("UpdatesDownloading", PARENT);
        public static final PageImpl UpdatesOS = PageImpl.createPage("UpdatesOS", PARENT);
        public static final PageImpl UpdatesMPI = PageImpl.createPage("UpdatesMPI", PARENT);
        public static final PageImpl UpdatesConfig = PageImpl.createPage("UpdatesConfig", PARENT);
        public static final PageImpl UpdatesRKI = PageImpl.createPage("UpdatesRKI", PARENT);
        public static final PageImpl UpdatesReboot = PageImpl.createPage("UpdatesReboot", PARENT);
        public static final PageImpl UpdatesRetried = PageImpl.createPage("UpdatesRetried", PARENT);
        public static final PageImpl UpdatesComplete = PageImpl.createPage("UpdatesComplete", PARENT);
        /**
         * One general failure page, then one per named part: OS, MPI, Config and RKI.
         */
        public static final PageImpl UpdatesFailed = PageImpl.createPage("UpdatesFailed", PARENT);
        public static final PageImpl UpdatesOSFailed = PageImpl.createPage("UpdatesOSFailed", PARENT);
        public static final PageImpl UpdatesMPIFailed = PageImpl.createPage("UpdatesMPIFailed", PARENT);
        public static final PageImpl UpdatesConfigFailed = PageImpl.createPage("UpdatesConfigFailed", PARENT);
        public static final PageImpl UpdatesRKIFailed = PageImpl.createPage("UpdatesRKIFailed", PARENT);
    }
}
