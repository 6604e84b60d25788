package com.paypal.merchant.sdk.internal.tracking;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A tracked page: a name below an optional parent page, plus optional details.
 */
public class PageImpl {

    private final String mPageName;
    private final PageImpl mParent;
    private Map<String, String> mAdditionalInfo = Collections.emptyMap();

    private PageImpl(String pageName, PageImpl parent) {
        mPageName = pageName;
        mParent = parent;
    }

    public static PageImpl createPage(String pageName, PageImpl parent) {
        return new PageImpl(pageName, parent);
    }

    public String getPageName() {
        return mPageName;
    }

    public PageImpl getParent() {
        return mParent;
    }

    /**
     * @return the names from the top parent down to this page, separated by ":"
     */
    public String getFullName() {
        return mParent == null ? mPageName : mParent.getFullName() + ":" + mPageName;
    }

    public PageImpl withAdditionalInfo(Map<String, String> additionalInfo) {
        mAdditionalInfo = new HashMap<String, String>(additionalInfo);
        return this;
    }

    public Map<String, String> getAdditionalInfo() {
        return Collections.unmodifiableMap(mAdditionalInfo);
    }
}
