/*
 * Holds whether AMEX and Discover may be processed. The two setter-style methods store the flags,
 * which stay false until they are set.
 */
package com.paypal.merchant.sdk.internal.domain;

import com.paypal.merchant.sdk.domain.MerchantPrivilege;

public class MerchantPrivilegeImpl implements MerchantPrivilege {

    private boolean mCanProcessAMEX;
    private boolean mCanProcessDiscover;

    public void canProcessAMEX(boolean canProcess) {
        mCanProcessAMEX = canProcess;
    }

    public void canProcessDiscover(boolean canProcess) {
        mCanProcessDiscover = canProcess;
    }
}
