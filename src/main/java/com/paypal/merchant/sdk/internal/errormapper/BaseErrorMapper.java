package com.paypal.merchant.sdk.internal.errormapper;

import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.exception.ServiceError;

/**
 * Turns service errors into the PPError that a public API reports, with user-facing messages
 * from the SDK's string resources.
 */
public abstract class BaseErrorMapper {

    public abstract PPError<?> getError(ServiceError libError);

    protected String getString(int resId) {
        return SDKCore.getContext().getString(resId);
    }
}
