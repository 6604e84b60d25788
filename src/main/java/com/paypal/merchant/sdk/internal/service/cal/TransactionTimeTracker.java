package com.paypal.merchant.sdk.internal.service.cal;

import android.os.SystemClock;

import com.paypal.merchant.sdk.domain.Invoice;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Measures how long a payment takes from the moment its payment data is entered until the server
 * has taken it, and reports that time to CAL.
 */
public final class TransactionTimeTracker {

    private static long sPaymentEntryTime = -1;

    private TransactionTimeTracker() {
    }

    public static synchronized void successfulPaymentEntry() {
        sPaymentEntryTime = SystemClock.elapsedRealtime();
    }

    /**
     * Reports once per payment entry; without an entry nothing is reported.
     */
    public static synchronized void mtpComplete(Invoice invoice) {
        if (sPaymentEntryTime >= 0) {
            Logging.logTimingReportWithInvoice(invoice, SystemClock.elapsedRealtime() - sPaymentEntryTime);
            sPaymentEntryTime = -1;
        }
    }
}
