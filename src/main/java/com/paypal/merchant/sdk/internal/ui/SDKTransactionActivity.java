/*
 * Abstract base for transaction screens that also acts as the navigation callback its UI
 * controller uses. isSessionValid fetches the transaction manager and requires it to have a
 * session. initComponents then reads that session and has the factory pick a controller for it.
 * Navigation steps start the next activity and then finish this one, unregistering the
 * controller's listeners on finish and again on destroy.
 */
package com.paypal.merchant.sdk.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.TransactionSession;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.ui.interfaces.SDKTxNavigationFlow;
import com.paypal.merchant.sdk.internal.ui.receipts.receiptoptions.ReceiptOptionsActivity;
import com.paypal.merchant.sdk.internal.ui.signature.SignatureActivity;
import com.paypal.merchant.sdk.internal.util.Logging;

public abstract class SDKTransactionActivity extends SDKActivity implements SDKTxNavigationFlow
{
	private static final String LOG_TAG = SDKTransactionActivity.class.getSimpleName();
	protected SDKUITransactionController mSDKUITransactionController;
	protected TransactionSession mTransactionSession;
    protected TransactionManagerImpl mTransactionManager;

	public final static int ACTIVITY_REQUEST_CODE_EMAIL = 5003;
	public final static int ACTIVITY_REQUEST_CODE_TEXT = 5004;

    public final static int ACTIVITY_RESULT_CODE_CANCELLED = 6003;
    public final static int ACTIVITY_RESULT_CODE_RECEIPT_SENT = 6006;

    @Override
    public void initLayout()
    {
		super.initLayout();

    }

	@Override
	public void initComponents()
    {
        mTransactionManager = (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
        // The session is read before the factory call because the factory's choice depends on its
        // payment type and refund state.
        mTransactionSession = mTransactionManager.getTransactionSession();
		mSDKUITransactionController = TransactionControllerFactory.create(this, mTransactionSession);
	}

	@Override
	protected void onCreate(Bundle savedInstance)
	{
		super.onCreate(savedInstance);

        Logging.d(LOG_TAG, "onCreate");
	}

    @Override
    protected boolean isSessionValid() {
        // This also fills the field during the base onCreate check, and initComponents then
        // fetches it again.
        mTransactionManager = (TransactionManagerImpl) PayPalHereSDK.getTransactionManager();
        return (mTransactionManager != null && mTransactionManager.getTransactionSession() != null);
    }

	@Override
	protected void onDestroy()
	{
		Logging.d(LOG_TAG, "onDestroy");

		// The controller can be null if the session check failed and initComponents never ran.
		if (mSDKUITransactionController != null)
		{
			mSDKUITransactionController.unRegisterAllListeners(true);
		}

		super.onDestroy();
	}

	@Override
	public void finishActivity()
	{
		Logging.v(LOG_TAG, "finishActivity");

		// This requires the controller created in initComponents.
		mSDKUITransactionController.unRegisterAllListeners(true);
		finish();
	}

	@Override
	public Activity getActivity()
	{
		return this;
	}

	@Override
	public void sendReceipt()
	{
        // The receipt screen is launched first and then this screen finishes, so it is not left on
        // the back stack.
        startReceiptActivity();
        finishActivity();
	}

	@Override
	public void startSignatureActivity()
	{
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "starting signature Activity");
		Intent intent = new Intent(this, SignatureActivity.class);
		startActivity(intent);
		finishActivity();
	}

	@Override
	public boolean isOnReceiptScreen()
	{
		// Returning false makes the factory skip the receipts controller for these screens.
		return false;
	}

	public void startReceiptActivity()
	{
        Logging.logPaymentFlowStepInfo(SDKCore.getLoggingGUID(), mTransactionSession.getInvoice(), "starting Receipt Activity");
        Intent intent = new Intent(this, ReceiptOptionsActivity.class);

        startActivity(intent);
    }
}
