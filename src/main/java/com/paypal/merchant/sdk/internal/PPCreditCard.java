package com.paypal.merchant.sdk.internal;

import com.paypal.merchant.sdk.domain.SecureCreditCard;

/**
 * A card read by one of the SDK's own readers; only these are passed on as swipes.
 */
public interface PPCreditCard extends SecureCreditCard {
}
