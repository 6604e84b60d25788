package com.paypal.merchant.sdk.domain;

/**
 * Which card brands the merchant may accept.
 */
public interface MerchantPrivilege extends java.io.Serializable {
}
