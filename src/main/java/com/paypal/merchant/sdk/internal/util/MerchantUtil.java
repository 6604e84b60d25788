package com.paypal.merchant.sdk.internal.util;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.SDKFeatureMap;
import com.paypal.merchant.sdk.internal.domain.Country;
import com.paypal.merchant.sdk.internal.domain.MerchantImpl;

import java.math.BigDecimal;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
/**
 * Contains utility methods
 */
public class MerchantUtil {

	/**
	 * Requires an active merchant whose runtime type is MerchantImpl. Otherwise the cast or the
	 * call fails.
	 */
	public static boolean isOnlinePinEnabled() {

        MerchantImpl merchant = (MerchantImpl)SDKCore.getActiveMerchant();
        return merchant.isOnlinePinEnabled();
	}

	public static String getActiveMerchantCountryCode() {
		// Returns "" rather than null when there is no active merchant or it has no country.
		return SDKCore.getActiveMerchant() != null && SDKCore.getActiveMerchant().getUserCountry() != null ? SDKCore.getActiveMerchant().getUserCountry().getCode() : "";
	}

	/**
	 * Matching ignores case, and both "UK" and "GB" map to GBP. A null country or an unlisted code
	 * yields null.
	 */
	public static String getCurrencyForCountry(Country country) {

		String currencyCode = null;
		if (country != null) {
			if (country.getCode().equalsIgnoreCase("US")) {
				currencyCode = "USD";
			} else if (country.getCode().equalsIgnoreCase("UK") || country.getCode().equalsIgnoreCase("GB")) {
				currencyCode = "GBP";
			} else if (country.getCode().equalsIgnoreCase("AU")) {
				currencyCode = "AUD";
			} else if (country.getCode().equalsIgnoreCase("JP")) {
				currencyCode = "JPY";
			} else if (country.getCode().equalsIgnoreCase("HK")) {
				currencyCode = "HKD";
			} else if (country.getCode().equalsIgnoreCase("CA")) {
				currencyCode = "CAD";
			}
		}
		return currencyCode;
	}

	/**
	 * if the min sdk version is valid
	 * 
	 * @return whether the minimum expected sdk version has been loaded
	 */
	public static boolean isMinSDKVersionCheckSatisfied() {

		String sdkVersionStr = SDKCore.getVersionString();
		String supportedVersionStr = SDKFeatureMap.getInstance().getMinSDKVersion();
		if (!StringUtil.isEmpty(supportedVersionStr)) {

			String[] sdkVersionArray = sdkVersionStr.split(Pattern.quote("."));
			String[] supportedVersionArray = supportedVersionStr.split(Pattern.quote("."));

			int i;
			for (i = 0; i < sdkVersionArray.length && i < supportedVersionArray.length; i++) {
				if (Integer.valueOf(sdkVersionArray[i]) < Integer.valueOf(supportedVersionArray[i]))
					return false;
				if (Integer.valueOf(sdkVersionArray[i]) > Integer.valueOf(supportedVersionArray[i]))
					return true;
			}
			for (; i < supportedVersionArray.length; i++) {
				if (Integer.valueOf(supportedVersionArray[i]) > 0)
					return false;
			}
		}
		return true;
	}

	/**
	 * If the error returned because of the device session is timed out
	 *
	 * @param theErrorCode
	 *            error code returned.
	 * @return
	 */
	public static boolean isSessionTimeOutError(String theErrorCode) {
		return theErrorCode != null && theErrorCode.equals("520003");
	}

    /**
     * Check for merchant and device capabilities and see if this is a contactless transaction or not
     * @param totalAmountWithChannelFee Total amount
     * @return boolean
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isThisAContactLessTransaction(BigDecimal totalAmountWithChannelFee) {

        final CardReaderManagerImpl cardReaderManager = (CardReaderManagerImpl) PayPalHereSDK.getCardReaderManager();

        if (cardReaderManager.doesTheReaderHaveADisplay() && SDKCore.isContactLessPaymentsEnabled()) {
            final BigDecimal contactlessLimit = SDKFeatureMap.getInstance().getContactlessLimit();
            if (contactlessLimit != null
                    && contactlessLimit.doubleValue() >= totalAmountWithChannelFee.doubleValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Construct a total amount with currency symbol which is needed at various places in UI
     *
     * @param totalAmountWithOutChannelFee
     * @return String
     */
    @SuppressWarnings("WeakerAccess")
    public static String getFormattedTotal(BigDecimal totalAmountWithOutChannelFee) {
        String totalStr = CurrencyUtil.getCurrencySymbol(PayPalHereSDK.getMerchantManager().getActiveMerchant().getMerchantCurrency().getCurrencyCode()) +
                BigDecimalUtils.formatAsString(totalAmountWithOutChannelFee);
        return totalStr;
    }

    /**
     * Check to see if the amount is too low based on the min amount set by the merchant
     *
     * @param amountWithOutChannelFee
     * @return boolean
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isAmountTooLow(BigDecimal amountWithOutChannelFee) {
        final BigDecimal minAllowedAmount = PayPalHereSDK.getMerchantManager().getActiveMerchant().getPaymentLimits().getMinCardChargeAllowed();
        return isAmountTooLow(amountWithOutChannelFee, minAllowedAmount);
    }

    /**
     * Check if amount is too high based on the max amount set by the merchant
     *
     * @param amountWithOutChannelFee
     * @return boolean
     */
    @SuppressWarnings("WeakerAccess")
    public static boolean isAmountTooHigh(BigDecimal amountWithOutChannelFee) {
        final BigDecimal maxAllowedAmount = PayPalHereSDK.getMerchantManager().getActiveMerchant().getPaymentLimits().getMaxCardChargeAllowed();
        return isAmountTooHigh(amountWithOutChannelFee, maxAllowedAmount);
    }

    /**
     * True only when the amount is strictly below the minimum. compareTo ignores scale, so 5.0
     * against 5.00 counts as equal and is not too low.
     */
    public static boolean isAmountTooLow(BigDecimal amountWithOutChannelFee, BigDecimal minAllowedAmount) {
        return -1 == amountWithOutChannelFee.compareTo(minAllowedAmount);
    }

    /**
     * True only when the amount strictly exceeds the maximum. An amount equal to the maximum is
     * allowed.
     */
    public static boolean isAmountTooHigh(BigDecimal amountWithOutChannelFee, BigDecimal maxAllowedAmount) {
        return -1 == (maxAllowedAmount.compareTo(amountWithOutChannelFee));
    }
}
