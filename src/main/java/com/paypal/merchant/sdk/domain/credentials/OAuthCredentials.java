package com.paypal.merchant.sdk.domain.credentials;

import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.Calendar;

/**
 * An OAuth access token, with the URL that renews it and its expiry. A token without a refresh
 * URL or expiry is never checked or renewed.
 */
public class OAuthCredentials implements Credentials {

    private final String mToken;
    private String mRefreshUrl;
    private Calendar mExpirationDate;

    public OAuthCredentials(String token) {
        mToken = token;
    }

    /**
     * @param expiresIn seconds from now until the token expires, as a decimal string; an empty
     *                  one leaves the expiry unknown.
     */
    public OAuthCredentials(String token, String refreshUrl, String expiresIn) {
        mToken = token;
        mRefreshUrl = refreshUrl;
        if (StringUtil.isNotEmpty(expiresIn)) {
            mExpirationDate = Calendar.getInstance();
            mExpirationDate.add(Calendar.SECOND, Integer.parseInt(expiresIn.trim()));
        }
    }

    public String getToken() {
        return mToken;
    }

    public String getRefreshUrl() {
        return mRefreshUrl;
    }

    public Calendar getExpirationDate() {
        return mExpirationDate;
    }
}
