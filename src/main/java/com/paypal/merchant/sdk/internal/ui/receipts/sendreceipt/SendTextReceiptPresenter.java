/*
 * Drives the text-message form of the send-receipt screen. Once the layout is ready, it prefills
 * the dial code of the active merchant's country. On send it joins the chosen code and the typed
 * number and checks the result. If the check passes, it stores both parts as the buyer's phone on
 * the session's record and invoice, then sends the receipt to the number. Otherwise it asks the
 * screen to flag the number as invalid.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import android.util.Patterns;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.domain.BuyerInfoImpl;
import com.paypal.merchant.sdk.internal.ui.SDKUITransactionController;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.MerchantUtil;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.Locale;

public class SendTextReceiptPresenter extends BaseSendReceiptPresenter {

    private static final String LOG_TAG = SendTextReceiptPresenter.class.getSimpleName();

    public SendTextReceiptPresenter(final SendReceiptActivity parent,
                                    final SDKUITransactionController sdkuiTransactionController) {
        super(parent, sdkuiTransactionController);
    }

    @Override
    public void onLayoutInitialized() {
        super.onLayoutInitialized();
        // The prefill is an empty string when the merchant's country is not found in the list.
        mSendReceiptActivity.setUpForTextReceipt(getMerchantCountryPhoneCode());
    }

    @Override
    public void handleSendPhoneClick(final String phone, final String countryCode) {
        reportNextClick();
        Logging.d(LOG_TAG, "handleSendPhoneClick countryCode: " + countryCode);
        // Validation sees the joined string, so "+44" and "2071234567" are checked as
        // "+442071234567". The send itself gets only the number, with the code kept separately in
        // the buyer info.
        if (validEntry(countryCode + phone)) {
            final BuyerInfoImpl.Builder infoBuilder = new BuyerInfoImpl.Builder();
            infoBuilder.setPhoneNumber(phone);
            infoBuilder.setPhoneCallingCode(countryCode);
            setupBuyerInfo(infoBuilder);
            sendReceipt(phone);
        } else {
            mSendReceiptActivity.showInvalidPhone();
        }
    }

    @Override
    SendReceiptActivity.SendMethod getSendMethod() {
        return SendReceiptActivity.SendMethod.PHONE;
    }

    @Override
    void handleSendClick() {
        mSendReceiptActivity.handlePhoneSendClick();
    }

    /**
     * The entry is the dial code followed by the number, such as "+15551234567".
     */
    @Override
    boolean validEntry(final String entry) {
        return StringUtil.isNotEmpty(entry) && entry.startsWith("+") && Patterns.PHONE.matcher(entry).matches();
    }

    /**
     * Looks the merchant's country up by its English name in R.array.sms_country_list; "" when
     * it is not listed.
     */
    private String getMerchantCountryPhoneCode() {
        // A locale built from the country code alone gives the country's English name, which is
        // matched against the name half of each entry.
        final String countryName = new Locale("", MerchantUtil.getActiveMerchantCountryCode()).getDisplayCountry(Locale.ENGLISH);
        for (final String entry : mSendReceiptActivity.getResources().getStringArray(R.array.sms_country_list)) {
            final String[] dialCodeAndCountry = entry.split(",");
            // Entries are "code,name" pairs, and the first entry whose name matches supplies the
            // dial code.
            if (dialCodeAndCountry[1].equals(countryName)) {
                return dialCodeAndCountry[0];
            }
        }
        return "";
    }
}
