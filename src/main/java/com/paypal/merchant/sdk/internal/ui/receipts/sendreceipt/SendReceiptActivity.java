/*
 * Screen where the buyer enters an email address or a phone number for the receipt. The intent
 * extra picks the send method, and with it either the email or the text presenter, which owns the
 * decisions. The activity builds and switches the views, forwards typing, key, click and back
 * events to that presenter, and exposes callbacks the presenter uses to fill the input and to
 * change the send button. In phone mode, a country spinner and a dial-code field are kept in step
 * through a map built from a resource array.
 */
package com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.ui.SDKUIFactory;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptActivity;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Screen that allows the buyer to enter information to have the receipt sent to.  This can be
 * an email or a phone.
 */
public class SendReceiptActivity extends BaseReceiptActivity {

    public static final String DEFAULT_EMAIL = "noreply@merchant.example";

    private static final String LOG_TAG = SendReceiptActivity.class.getSimpleName();

    /**
     * Intent extra key; the value "phone" selects text receipts and any other value selects email.
     */
    public static String RECEIPT_SEND_METHOD = "receiptsendmethod";

    /**
     * The country code is counted with its leading "+", so "+" alone (length 1) is too short.
     */
    private final int MIN_COUNTRY_CODE_LENGTH = 2;

    // Country name to international dial code
    private final Map<String, String> mInternationalDialCodeMap = new HashMap<>();

    // Holds a list of country names that will show up in the spinner for the UI
    private final List<String> mDisplayedCountryNames = new ArrayList<>();

    private TextView mInternationalCodeMsg;
    private String[] mRawCountryArray;

    protected EditText mSendInput;
    protected TextView mSendButton;
    protected Spinner mCountryCodeSpinner;
    private ImageView mReceiptTypeIcon;    // EMAIL or TEXT
    private TextView mReceiptsDisclaimer;  // PP email/phone disclaimer text
    private EditText mCountryCodeInput;
    private TextView mTitleView;

    /**
     * Set after a keyboard-triggered send so that a second Enter or IME send does not send again.
     */
    private boolean receiptSent = false;

    public enum SendMethod {
        EMAIL("email"), PHONE("phone");

        private final String _method;

        private SendMethod(final String method) {
            _method = method;
        }

        public String getMethod() {
            return _method;
        }
    }

    // Controller
    private BaseSendReceiptPresenter mController;

    private SendMethod mSendMethod;

    @Override
    public void initComponents() {
        super.initComponents();

        // A missing extra or any value other than "phone" falls back to email.
        final Intent intent = getIntent();
        final String method = intent.getStringExtra(RECEIPT_SEND_METHOD);
        if (method != null && method.equals(SendMethod.PHONE.getMethod())) {
            mSendMethod = SendMethod.PHONE;
            mController = new SendTextReceiptPresenter(this, mSDKUITransactionController);
        } else {
            mSendMethod = SendMethod.EMAIL;
            mController = new SendEmailReceiptPresenter(this, mSDKUITransactionController);
        }
        SDKUIFactory.hookupActivityAndPresenter(this, mController);
    }

    public void setInput(final String input) {
        mSendInput.setText(input);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.sdk_screen_template_destination);

        final ScrollView content = (ScrollView) findViewById(R.id.content);
        final View sendReceiptView = getLayoutInflater().inflate(R.layout.sdk_activity_send_receipt, null);
        content.addView(sendReceiptView);

        // The action bar's right button acts as send; it starts disabled and grey until
        // validateEntry reports a valid entry.
        mSendButton = (TextView) findViewById(R.id.ab_right_button);
        mSendButton.setEnabled(false);
        mSendButton.setVisibility(View.VISIBLE);
        mSendButton.setText(getString(R.string.sdk_actvy_receipt_title_send));
        mSendButton.setTextColor(getResources().getColor(R.color.sdk_dark_grey));

        mSendInput = (EditText) findViewById(R.id.send_location);

        mReceiptTypeIcon = (ImageView) findViewById(R.id.receipt_type_icon);
        mInternationalCodeMsg = (TextView) findViewById(R.id.sms_intl_code_msg);
        mCountryCodeSpinner = (Spinner) findViewById(R.id.country_selector);
        mCountryCodeInput = (EditText) findViewById(R.id.country_code);

        final ImageView backView = (ImageView) findViewById(R.id.ab_left_image);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new SendReceiptActivity.BackClickListener());

        mReceiptsDisclaimer = (TextView) findViewById(R.id.receipts_disclaimer);
        mTitleView = (TextView) findViewById(R.id.ab_title);
        // Each edit is validated through the presenter, which enables or disables the send button.
        mSendInput.addTextChangedListener(new DestinationChangeListener());
        mSendButton.setOnClickListener(new SendReceiptActivity.SendClickListener());
        initializeIMEActions();
    }

    /*
     *  Handle the ENTER key press to enable sending of the receipt
     *  by using the keyboard 'send' button.
     */
    private void initializeIMEActions() {
        // Returns false so the key event is not consumed. A single keypress can also reach the
        // editor-action listener, and the receiptSent check stops that from sending twice.
        final View.OnKeyListener doneKeyListener = new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (receiptSent == false) {
                        handleSendClick();
                    }
                }
                return false;
            }
        };

        mSendInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (receiptSent == false) {
                        handleSendClick();
                    }
                }
                return false;
            }
        });

        mSendInput.setOnKeyListener(doneKeyListener);

        // Move focus to the Email/Phone field when Enter or Next is pressed in the
        // country code field.

        mCountryCodeInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    mSendInput.requestFocus();
                }
                return false;
            }
        });

        mCountryCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    mSendInput.requestFocus();
                }
                return false;
            }
        });
    }

    /**
     * User wants to Send receipt.
     */
    private void handleSendClick() {
        // The presenter calls back into this activity; for email, it calls handleEmailSendClick,
        // which reads the input and passes it to handleSendEmailClick. The flag is set even when
        // validation then fails, so the keyboard cannot retry after a rejected entry.
        mController.handleSendClick();
        receiptSent = true;
    }

    /**
     * Hides every phone-only control and switches the keyboard to email input. The input is then
     * prefilled from the intent's buyer info.
     */
    public void setUpForEmailReceipt() {
        mReceiptTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_email_xhdpi));

        mCountryCodeSpinner.setVisibility(View.GONE);
        mCountryCodeInput.setVisibility(View.GONE);
        mInternationalCodeMsg.setVisibility(View.GONE);
        mSendInput.setHint(R.string.sdk_actvy_receipt_email_hint);
        mSendInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        final View bottomDivider = findViewById(R.id.receipt_bottom_divider);
        bottomDivider.setVisibility(View.GONE);

        mTitleView.setText(getString(R.string.sdk_actvy_receipt_title_email));
        mReceiptsDisclaimer.setText(getResources().getString(R.string.email_receipt_privacy_message));

        getBuyerInfo();
    }

    /**
     * Shows the country code field, which accepts only "+" and digits, and the spinner, which is
     * preselected from the merchant's code. The number field accepts digits only and takes focus.
     */
    public void setUpForTextReceipt(final String merchantCountryPhoneCode) {
        mReceiptTypeIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_text_xhdpi));

        // Country Code
        mInternationalCodeMsg.setVisibility(View.VISIBLE);
        mCountryCodeInput.setVisibility(View.VISIBLE);
        mCountryCodeInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mCountryCodeInput.setKeyListener(DigitsKeyListener.getInstance("+0123456789"));
        mCountryCodeInput.setOnFocusChangeListener(new CountryCodeFocusChangedListener());
        initializeCountryCodeSpinner(merchantCountryPhoneCode);

        // Destination
        mSendInput.setHint(R.string.sdk_actvy_receipt_text_hint);
        mSendInput.setInputType(InputType.TYPE_CLASS_PHONE);
        mSendInput.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        mSendInput.requestFocus();


        mTitleView.setText(getString(R.string.sdk_actvy_receipt_title_text));
        mReceiptsDisclaimer.setText(getResources().getString(R.string.sms_receipt_privacy_message));

        getBuyerInfo();
    }

    public void handlePhoneSendClick() {
        hideKeyboard(mSendInput);
        mController.handleSendPhoneClick(mSendInput.getText().toString(), mCountryCodeInput.getText().toString());
    }

    public void handleEmailSendClick() {
        hideKeyboard(mSendInput);
        Logging.d(LOG_TAG, "handleEmailSendClick");
        mController.handleSendEmailClick(mSendInput.getText().toString());
    }

    /**
     * Copies the BUYER_INFO_EXTRA string into the input unless it is empty or equals
     * DEFAULT_EMAIL. Both the email and the text setup call this.
     */
    private void getBuyerInfo() {
        final String buyerInfo = getIntent().getStringExtra(BUYER_INFO_EXTRA);
        if (StringUtil.isNotEmpty(buyerInfo) && !DEFAULT_EMAIL.equals(buyerInfo)) {
            mSendInput.setText(buyerInfo);
        }
    }

    private void initializeCountryCodeSpinner(final String merchantCountryPhoneCode) {
        // The map and the name list must be filled before the adapter is built, since the adapter
        // displays mDisplayedCountryNames.
        mRawCountryArray = getResources().getStringArray(R.array.sms_country_list);
        populateDialCodeMap();
        mCountryCodeSpinner.setOnItemSelectedListener(new CountrySelectedListener());
        final ArrayAdapter<String> countryCodesSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.country_code_spinner, mDisplayedCountryNames);
        countryCodesSpinnerAdapter.setDropDownViewResource(R.layout.spinner_list_item);
        mCountryCodeSpinner.setAdapter(countryCodesSpinnerAdapter);
        mCountryCodeSpinner.setVisibility(View.VISIBLE);

        final String merchantPhoneCode;
        // Normalises the code to start with "+": "44" becomes "+44", and "+44" is kept. This lets
        // it match the map's values.
        if (merchantCountryPhoneCode.startsWith("+")) {
            merchantPhoneCode = merchantCountryPhoneCode;
        } else {
            merchantPhoneCode = "+" + merchantCountryPhoneCode;
        }

        // If no country has this code, the name is "" and getItemPosition falls back to position
        // 0.
        mCountryCodeSpinner.setSelection(getItemPosition(getCountryNameFromInternationalCode(merchantPhoneCode)));
        mCountryCodeInput.setText(merchantPhoneCode);
    }

    /**
     * Build the mInternationalDialCodeMap to Map values and the Country name list that the
     * countrySpinner uses.
     * <p/>
     * The raw array from the resources is in the format [+Code,Country Name]
     */
    private void populateDialCodeMap() {
        // Each entry is split on commas: "+44,United Kingdom" maps "United Kingdom" to "+44". An
        // entry without a comma throws ArrayIndexOutOfBoundsException. A repeated name overwrites
        // its map value but appears twice in the list.
        for (final String entry : mRawCountryArray) {
            final String[] dialCodeAndCountry = entry.split(",");
            mInternationalDialCodeMap.put(dialCodeAndCountry[1], dialCodeAndCountry[0]);
            mDisplayedCountryNames.add(dialCodeAndCountry[1]);
        }
    }

    /**
     * Get the country name for the specified international code
     *
     * @param internationalCode
     * @return Country name or empty string
     */
    private String getCountryNameFromInternationalCode(final String internationalCode) {
        // Comparison ignores case and returns the first match in HashMap iteration order, so when
        // two countries share a dial code, which name is returned is not fixed.
        final Set<Map.Entry<String, String>> countrySet = mInternationalDialCodeMap.entrySet();

        for (Map.Entry<String, String> entry : countrySet) {
            if ((entry.getValue()).equalsIgnoreCase(internationalCode)) {
                return entry.getKey();
            }
        }
        return "";
    }

    /**
     * Returns the first index whose name equals itemValue, or 0 when none does, so an unknown code
     * selects the first country.
     */
    private int getItemPosition(final String itemValue) {
        int i = 0;
        for (final String value : mDisplayedCountryNames) {
            if (itemValue.equals(value)) {
                return i;
            }
            i++;
        }

        return 0;
    }

    /**
     * Callback method for when the hardware back button is pressed
     */
    @Override
    public void onBackPressed() {
        // The presenter logs the back link and finishes without a receipt; super is not called, so
        // the default finish does not also run.
        mController.handleBackClick();
    }

    public void disableSendButton() {
        mSendButton.setEnabled(false);
        mSendButton.setTextColor(getResources().getColor(R.color.sdk_dark_grey));
    }

    public void enableSendButton() {
        mSendButton.setEnabled(true);
        mSendButton.setTextColor(getResources().getColor(R.color.sdk_white));
    }

    /**
     * Called by the email presenter when a send is attempted with an address that fails
     * validation.
     */
    public void showInvalidEmailToast() {
        showErrorToast(R.string.sdk_actvy_receipt_msg_invalid_email);

    }

    public void showInvalidPhone() {
        // Checks each field on its own, so both can shake at once. For example, "+" with an empty
        // number fails both checks.
        final String countryCode = mCountryCodeInput.getText().toString();

        // Bad county code
        if (StringUtil.isEmpty(countryCode) || countryCode.length() < MIN_COUNTRY_CODE_LENGTH) {
            mCountryCodeInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }

        // Bad phone#
        final String phoneNum = mSendInput.getText().toString();
        if (StringUtil.isEmpty(phoneNum)) {
            mSendInput.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
        }
    }

    /**
     * Runs both when the field gains focus and when it loses it. It prefixes a missing "+" ("1"
     * becomes "+1"), then moves the spinner to the matching country, or to position 0.
     */
    private final class CountryCodeFocusChangedListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(final View view, final boolean hasFocus) {
            String enteredCountryCode = mCountryCodeInput.getText().toString();

            if (enteredCountryCode.startsWith("+") == false) {
                enteredCountryCode = "+" + enteredCountryCode;
                mCountryCodeInput.setText(enteredCountryCode);
            }

            final String countryCode = getCountryNameFromInternationalCode(enteredCountryCode);
            mCountryCodeSpinner.setSelection(getItemPosition(countryCode));
        }
    }

    private class DestinationChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable editable) {
            // Email mode validates the raw text. Phone mode validates the string from
            // mCountryCodes at the spinner's selected position followed by the typed digits.
            if (SendMethod.EMAIL.equals(mSendMethod)) {
                mController.validateEntry(editable.toString());
            } else {
                final int i = mCountryCodeSpinner.getSelectedItemPosition();
                final String countryCode = String.valueOf((Object) mCountryCodes.get(i));
                final String destination = countryCode + editable.toString();
                mController.validateEntry(destination);
            }
        }
    }

    private class SendClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            // Goes straight to the presenter without checking or setting receiptSent, unlike the
            // keyboard paths.
            mController.handleSendClick();
        }
    }

    private class CountrySelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(final AdapterView<?> parentView, final View selectedItemView,
                                   int position, long id) {
            final String countryName = (String) mCountryCodeSpinner.getSelectedItem();

            // Compares against the name mapped to the bare code "+", or "" when there is none; the
            // matching entry does not rewrite the code field.
            if (!countryName.equals(getCountryNameFromInternationalCode("+"))) { // Initial country value
                // Clearing and then appending leaves the cursor after the dial code; an unmapped
                // name makes the map return null.
                mCountryCodeInput.setText("");
                mCountryCodeInput.append(mInternationalDialCodeMap.get(countryName));
            }
        }

        @Override
        public void onNothingSelected(final AdapterView<?> arg0) {
        }
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View view) {
            mController.handleBackClick();
        }
    }

}
