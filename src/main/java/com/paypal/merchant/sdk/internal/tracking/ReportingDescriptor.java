package com.paypal.merchant.sdk.internal.tracking;

/**
 * Reports the page of one screen and the links tapped on it. Subclasses name the page.
 */
public class ReportingDescriptor {

    protected final TrackingService mTrackingService;

    public ReportingDescriptor(TrackingService trackingService) {
        mTrackingService = trackingService;
    }

    /**
     * @return the page of the screen, or null when the screen is not tracked
     */
    public PageImpl getPageName() {
        return null;
    }

    public void logPageView() {
        mTrackingService.logPageView(getPageName());
    }
}
