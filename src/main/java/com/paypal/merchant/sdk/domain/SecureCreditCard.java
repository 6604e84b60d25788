package com.paypal.merchant.sdk.domain;

import org.json.JSONObject;

/**
 * Card data read by a reader or keyed in. Encrypted cards carry their data in getSecureData;
 * others carry the raw number, expiry and CVV.
 */
public interface SecureCreditCard extends java.io.Serializable {

    SecureCreditCard copy();

    DataSourceType getDataSourceType();

    EncryptionMode getEncryptionMode();

    JSONObject getSecureData();

    String getRawCardNumber();

    String getExpiryDate();

    String getCVVNumber();

    String getPostalCode();

    String getLastFourDigits();

    boolean isSignatureRequired();

    /**
     * Where the card data came from: the reader and how the card was presented. The name is the
     * one sent to the server.
     */
    enum DataSourceType {
        MAGTEK,
        ROAM,
        MIURA_SWIPE,
        MIURA_FB_SWIPE,
        MIURA_CHIP,
        MIURA_CONTACTLESS_MSD,
        MIURA_CONTACTLESS_CHIP;

        public String getName() {
            return name();
        }
    }

    /**
     * A card that is not Encrypted is sent as raw card data.
     */
    enum EncryptionMode {
        Encrypted,
        Unencrypted
    }
}
