package com.paypal.merchant.sdk.internal.ui.receipts;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKTransactionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the receipt screens. They get a receipts controller, and they end with a result that
 * tells the screen before them whether a receipt was sent.
 */
public abstract class BaseReceiptActivity extends SDKTransactionActivity {

    public static final String BUYER_INFO_EXTRA = "buyerinfo";

    /**
     * Dial codes such as "+44", in the order of R.array.sms_country_list.
     */
    protected final List<String> mCountryCodes = new ArrayList<String>();

    @Override
    public void initComponents() {
        super.initComponents();
        for (String entry : getResources().getStringArray(R.array.sms_country_list)) {
            mCountryCodes.add(entry.split(",")[0]);
        }
    }

    @Override
    public boolean isOnReceiptScreen() {
        return true;
    }

    public void finishReceiptSent() {
        setResult(ACTIVITY_RESULT_CODE_RECEIPT_SENT);
        finish();
    }

    /**
     * The result keeps the screen before open, so another receipt option can be chosen there.
     */
    public void finishNoReceiptSent() {
        setResult(ACTIVITY_RESULT_CODE_CANCELLED);
        finish();
    }

    public void hideKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public void showErrorToast(int messageId) {
        Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
    }
}
