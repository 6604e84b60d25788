/*
 * Keeps one CAL logger for the whole process. It turns SDK events into text lines, each starting
 * with the package name from init and the session context's text, and queues each line with its
 * level. Every enqueue and every change of the flush count checks the queue. Once its size reaches
 * the count, all queued lines go to the Android log under one tag, each at the priority mapped
 * from its level, and the queue empties. With the default count of 1, each message is written at
 * once.
 */
package com.paypal.merchant.sdk.internal.service.cal;

import android.content.Context;
import android.util.Log;

import com.paypal.merchant.sdk.internal.service.ServiceRequest;
import com.paypal.merchant.sdk.internal.service.impl.AbstractResponse;
import com.paypal.merchant.sdk.domain.Invoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues CAL messages and writes them to the Android log in batches, once the queue holds the
 * flush count.
 */
public class CalLoggingServiceImpl implements CalLoggingService {

    private static final String LOG_TAG = "PPHSDK-CAL";
    private static CalLoggingServiceImpl sInstance;

    /**
     * Parallel lists: entry i of the levels list is the level of message i. enqueue and
     * flushIfFull add to and clear both lists together, so they always have the same length.
     */
    private final List<String> mQueue = new ArrayList<String>();
    private final List<Level> mQueueLevels = new ArrayList<Level>();
    /**
     * A count of zero or less flushes on every check, because any queue size is at least that
     * count.
     */
    private int mFlushOnQueueCount = 1;
    private String mAppName;
    private CalLogContext mServiceContext;

    private CalLoggingServiceImpl() {
    }

    public static synchronized CalLoggingServiceImpl getInstance() {
        if (sInstance == null) {
            sInstance = new CalLoggingServiceImpl();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Until init runs, every queued line starts with "null".
        mAppName = context.getPackageName();
    }

    public void setServiceContext(CalLogContext context) {
        mServiceContext = context;
    }

    public synchronized void setFlushOnQueueCount(int count) {
        mFlushOnQueueCount = count;
        // Lowering the count can flush messages that are already queued, without waiting for the
        // next message.
        flushIfFull();
    }

    public void logMessage(String message, Level level, Status status) {
        enqueue(level, status + " " + message);
    }

    public void logMessage(String message, Level level, Throwable throwable) {
        enqueue(level, Status.FAIL + " " + message + "\n" + Log.getStackTraceString(throwable));
    }

    public void logNetworkResponse(ServiceRequest request, AbstractResponse response, String description) {
        // A null response is logged as an error.
        enqueue(response != null && response.isSuccess() ? Level.INFO : Level.ERROR,
                "Network " + request.getClass().getSimpleName() + " " + description);
    }

    public void logSwipeSuccess(String readerType, String ksn) {
        enqueue(Level.INFO, "SwipeSuccess reader=" + readerType + " ksn=" + ksn);
    }

    public void logSwipeFailed(String readerType, int reason, String ksn) {
        enqueue(Level.WARN, "SwipeFailed reader=" + readerType + " reason=" + reason + " ksn=" + ksn);
    }

    public void logTerminalCapabilities(String capabilities) {
        enqueue(Level.INFO, "TerminalCapabilities " + capabilities);
    }

    /**
     * @param timeInMilliseconds time from the payment entry until the payment was taken
     */
    public void logTimingReportWithInvoice(Invoice invoice, long timeInMilliseconds) {
        enqueue(Level.INFO, "PaymentTiming invoice=" + (invoice != null ? invoice.getId() : null)
                + " ms=" + timeInMilliseconds);
    }

    private synchronized void enqueue(Level level, String message) {
        mQueue.add(mAppName + " " + mServiceContext + " " + message);
        mQueueLevels.add(level);
        flushIfFull();
    }

    /**
     * Called only from synchronized methods, so the lists cannot change while they are written
     * out.
     */
    private void flushIfFull() {
        if (mQueue.size() < mFlushOnQueueCount) {
            return;
        }
        for (int i = 0; i < mQueue.size(); i++) {
            Log.println(priorityOf(mQueueLevels.get(i)), LOG_TAG, mQueue.get(i));
        }
        mQueue.clear();
        mQueueLevels.clear();
    }

    private static int priorityOf(Level level) {
        switch (level) {
            case ERROR:
                return Log.ERROR;
            case WARN:
                return Log.WARN;
            case INFO:
                return Log.INFO;
            default:
                return Log.VERBOSE;
        }
    }
}
