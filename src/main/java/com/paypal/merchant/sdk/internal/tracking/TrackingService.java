/*
 * Keeps one process-wide set of tracking listeners and forwards each page view and link tap to all
 * of them in registration order.
 */
package com.paypal.merchant.sdk.internal.tracking;

import com.paypal.merchant.sdk.tracking.TrackingListener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the pages and links the SDK screens report to the registered tracking listeners.
 */
public class TrackingService {

    /**
     * Keys of the details a page can carry.
     */
    public enum TrackingAttributes {
        TRANSACTION_ID("transactionId");

        private final String mAttrName;

        TrackingAttributes(String attrName) {
            mAttrName = attrName;
        }

        public String getAttrName() {
            return mAttrName;
        }
    }

    private static TrackingService sInstance;

    private final CopyOnWriteArrayList<TrackingListener> mListeners = new CopyOnWriteArrayList<TrackingListener>();

    private TrackingService() {
    }

    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized TrackingService getInstance() {
        if (sInstance == null) {
            sInstance = new TrackingService();
        }
        return sInstance;
    }

    public void addTrackingListener(TrackingListener listener) {
        if (listener != null) {
            // Null is ignored and a listener already present is not added twice.
            mListeners.addIfAbsent(listener);
        }
    }

    public void removeTrackingListener(TrackingListener listener) {
        mListeners.remove(listener);
    }

    /**
     * A null page is ignored.
     */
    public void logPageView(PageImpl page) {
        if (page != null) {
            // Iterates a snapshot, so listeners added or removed during dispatch do not affect
            // this pass.
            for (TrackingListener listener : mListeners) {
                // Each listener gets the colon-joined full name and a read-only view of the page's
                // details.
                listener.onPageView(page.getFullName(), page.getAdditionalInfo());
            }
        }
    }

    public void logLink(TrackingLinks link) {
        // The link must not be null while any listener is registered; with none, the link is never
        // read.
        for (TrackingListener listener : mListeners) {
            listener.onLink(link.getLinkName());
        }
    }
}
