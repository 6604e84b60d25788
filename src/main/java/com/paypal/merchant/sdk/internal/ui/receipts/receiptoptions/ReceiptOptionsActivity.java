package com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.domain.SDKReceiptScreenOptions;
import com.paypal.merchant.sdk.internal.ui.SDKUIFactory;
import com.paypal.merchant.sdk.internal.ui.receipts.BaseReceiptActivity;
import com.paypal.merchant.sdk.internal.ui.receipts.sendreceipt.SendReceiptActivity;
import com.paypal.merchant.sdk.internal.util.Logging;

/**
 * Screen shown when a payment or refund ends. It only renders what the presenter tells it and
 * forwards every click and activity result to the presenter.
 */
public class ReceiptOptionsActivity extends BaseReceiptActivity {
    protected static final String LOG_TAG = ReceiptOptionsActivity.class.getSimpleName();
    // Action Bar UI
    private TextView mActionBarTitle;
    // Content UI
    private ImageView mIcon;
    private TextView mStatus;
    private TextView mMessage;
    private TextView mEmailButton, mTextButton;
    private ImageView mEditEmailButton, mEditTextButton;
    private ReceiptOptionsPresenter mPresenter;

    @Override
    public void initComponents() {
        super.initComponents();
        // The presenter gets this activity as its view and the base class's transaction
        // controller. Every click and activity result below goes to it.
        mPresenter = new ReceiptOptionsPresenter(this, mSDKUITransactionController);
        SDKUIFactory.hookupActivityAndPresenter(this, mPresenter);
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.sdk_receipt_options_screen_template);

        ScrollView content = (ScrollView) findViewById(R.id.content);
        // Inflated with a null root, so the XML root's layout_* attributes are not applied. The
        // ScrollView gives the view default params when it is added.
        View optionsView = getLayoutInflater().inflate(R.layout.sdk_activity_receipt_options, null);
        content.addView(optionsView);

        // Init views
        mActionBarTitle = (TextView) findViewById(R.id.ab_title);

        // The status icon sits in the template's action bar. Only the failure-style titles change
        // it; on success the layout's own icon stays.
        mIcon = (ImageView) findViewById(R.id.ab_status);
        mStatus = (TextView) findViewById(R.id.payment_complete_title);
        mMessage = (TextView) findViewById(R.id.payment_complete_msg);

        // The email and text buttons start with the layout's labels. showMaskedEmail and
        // showMaskedPhone replace those labels with the buyer's masked contact.
        mEmailButton = (TextView)findViewById(R.id.id_email_button);
        mEmailButton.setOnClickListener(new EmailButtonClickListener());

        mTextButton = (TextView)findViewById(R.id.id_text_button);
        mTextButton.setOnClickListener(new TextButtonClickListener());

        // The edit icons are made visible only by showMaskedEmail and showMaskedPhone, so they
        // appear once a masked contact is known.
        mEditEmailButton = (ImageView)findViewById(R.id.id_change_receipt_email);
        mEditEmailButton.setOnClickListener(new ChangeEmailButtonClickListener());

        mEditTextButton = (ImageView)findViewById(R.id.id_change_receipt_text);
        mEditTextButton.setOnClickListener(new ChangeTextButtonClickListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logging.d(LOG_TAG, "onActivityResult requestCode: " + requestCode + " resultCode: " + resultCode);
        // Only the two codes are passed on; the returned Intent is not read.
        mPresenter.handleActivityResult(requestCode, resultCode);
    }

    /**
     * Sets the title on the ActionBar
     * @param title The title, typically the amount
     */
    public void setActionBarTitle(String title) {
        mActionBarTitle.setText(title);
    }

    /**
     * Sets {@link ReceiptOptionsActivity#mStatus} with success message.
     */
    public void setPaymentCompleteTitle() {
        // Resolves to the private setTitle(String) below, which writes mStatus. It does not reach
        // Activity.setTitle, because the String overload is the more specific match.
        setTitle(getString(R.string.sdk_actvy_receipt_title_payment_complete));
    }

    /**
     * Sets {@link ReceiptOptionsActivity#mStatus} with fail message.
     */
    public void setPaymentFailedTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_payment_failed));
        setFailedStatus();
    }

    /**
     * Sets {@link ReceiptOptionsActivity#mStatus} with declined message.
     */
    public void setPaymentDeclineTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_payment_declined));
        setFailedStatus();
    }

    /**
     * Sets {@link ReceiptOptionsActivity#mStatus} with cancelled message.
     */
    public void setPaymentCancelledTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_transaction_cancelled));
        // Only the cancelled case sets mMessage; the other outcomes leave the layout's text.
        setMessage(getString(R.string.sdk_actvy_receipt_trxn_cancelled_msg_ask_customer));
        setFailedStatus();
    }


    /**
     * Sets {@link ReceiptOptionsActivity#mStatus} with refund success message.
     */
    public void setRefundSuccessTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_refund_success));
    }

    /**
     * Sets {@link ReceiptOptionsActivity#mStatus} with refund failure message.
     */
    public void setRefundFailureTitle() {
        setTitle(getString(R.string.sdk_actvy_receipt_title_refund_failure));
        setFailedStatus();
    }

    /**
     * The main title, typically "PAYMENT COMPLETE" or "PAYMENT FAILED"
     *
     * @param title
     */
    private void setTitle(String title) {
        mStatus.setText(title);
    }

    private void setFailedStatus() {
        mIcon.setBackgroundResource(R.drawable.ic_x_declined);
    }

    /**
     * The message, typically shown when payment was not successful.
     *
     * @param message
     */
    private void setMessage(String message) {
        mMessage.setText(message);
    }


    /**
     * Add a new option buttons to view with specified title and callback.
     *
     * @param btnText Title
     * @param callback Callback upon selection
     */
    public void addButton(final String btnText,
                          final SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback callback) {

        // Does nothing if the options container is missing. Each call appends, so buttons show in
        // call order, and the presenter adds "NO RECEIPT" last.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.id_options_layout);
        if (linearLayout != null) {

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.sdk_layout_receipt_options_item, null);
            TextView btn = (TextView) view.findViewById(R.id.id_receipt_options_button);
            btn.setText(btnText);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null callback gives a button that does nothing when tapped.
                    if (callback != null) {
                        // The callback receives this activity so it can act on the screen, for
                        // example by finishing it.
                        callback.onOptionSelected(ReceiptOptionsActivity.this);
                    }
                }
            });

            linearLayout.addView(view);
        }
    }

    /**
     * Shows the masked phone
     *
     * @param phone - Masked phone, prefixed with the calling code.
     */
    public void showMaskedPhone(String phone) {
        mTextButton.setText(phone);
        mEditTextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the masked email.
     *
     * @param email - Masked email.
     */
    public void showMaskedEmail(String email) {
        mEmailButton.setText(email);
        mEditEmailButton.setVisibility(View.VISIBLE);
    }

    /**
     * Back is ignored. The screen is left through its buttons or the result of the send-receipt
     * screen.
     */
    @Override
    public void onBackPressed() {
        // No-op
    }

    /**
     * Adds the "NO RECEIPT" button.
     */
    public void addNoReceiptButton() {
        addButton(getString(R.string.sdk_actvy_receipt_option_no_receipt),
                new SDKReceiptScreenOptions.SDKTransactionScreenOptionCallback() {
                    @Override
                    public void onOptionSelected(Activity activity) {
                        // The activity argument is unused; the presenter ends the flow without a
                        // receipt.
                        mPresenter.handleNoReceiptClicked();
                    }
                }
        );
    }

    /**
     * Navigate to EmailReceipt
     * Uses {@link #BUYER_INFO_EXTRA} from parameter.
     *
     * @param emailRef - Email Ref
     */
    public void goToEmailReceiptScreen(String emailRef) {
        Intent emailIntent = buildSendReceiptIntent(emailRef, SendReceiptActivity.SendMethod.EMAIL);
        // The presenter's result handling reads only resultCode, so 5003 and 5004 lead to the same
        // outcome.
        startActivityForResult(emailIntent, 5003);
    }

    /**
     * Navigate to TextReceipt
     * Uses {@link #BUYER_INFO_EXTRA} from parameter.
     *
     * @param phoneRef - Phone Ref
     */
    public void goToTextReceiptScreen(String phoneRef) {
        Intent textIntent = buildSendReceiptIntent(phoneRef, SendReceiptActivity.SendMethod.PHONE);
        startActivityForResult(textIntent, 5004);
    }

    /**
     * Builds intent for SendReceiptActivity with method and buyer info string
     * Uses {@link #BUYER_INFO_EXTRA} from parameter.
     *
     * @param buyerInfo - Buyer Info String
     * @param sendMethod - Selected Send method.
     */
    private Intent buildSendReceiptIntent(String buyerInfo, SendReceiptActivity.SendMethod sendMethod) {
        Intent intent = new Intent(ReceiptOptionsActivity.this, SendReceiptActivity.class);

        // The prefill value may be an empty string when no buyer contact is known.
        intent.putExtra(SendReceiptActivity.RECEIPT_SEND_METHOD, sendMethod.getMethod());
        intent.putExtra(BUYER_INFO_EXTRA, buyerInfo);

        return intent;
    }


    //////////////////////////////////////////////////////////////
    ////////////////////Button Click Listeners////////////////////
    //////////////////////////////////////////////////////////////

    private class EmailButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logging.d(LOG_TAG, "Email Button onClick");
            mPresenter.handleSendReceiptViaEmailClicked();
        }
    }

    private class TextButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logging.d(LOG_TAG, "Text Button onClick");
            mPresenter.handleSendReceiptViaTextClicked();
        }
    }

    /**
     * The edit icons always open the entry screen. The main buttons may send straight to the
     * masked contact instead.
     */
    private class ChangeEmailButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reach out to presenter to handle go to email.
            mPresenter.goToEmailReceipt();
        }
    }

    private class ChangeTextButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reach out to presenter to handle go to text.
            mPresenter.goToTextReceipt();
        }
    }
}
