// A small stand-in for the PayPal risk library (not served by any registry), written from its callers.
package com.paypal.android.lib.riskcomponent;

import android.content.Context;

import com.ebay.riskmodule.SourceApp;

/**
 * Single instance that the SDK initialises once with the installation and app it runs for.
 */
public class RiskComponent {

    private static final RiskComponent INSTANCE = new RiskComponent();

    private Context mContext;
    private String mAppGuid;
    private SourceApp mSourceApp;
    private String mSourceAppVersion;

    private RiskComponent() {
    }

    public static RiskComponent getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appGuid, SourceApp sourceApp, String sourceAppVersion) {
        mContext = context;
        mAppGuid = appGuid;
        mSourceApp = sourceApp;
        mSourceAppVersion = sourceAppVersion;
    }
}
