package com.paypal.merchant.sdk.internal.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;

import com.paypal.merchant.sdk.PayPalHereSDK;
import com.paypal.merchant.sdk.R;
import com.paypal.merchant.sdk.internal.util.BigDecimalUtils;
import com.paypal.merchant.sdk.internal.util.CurrencyUtil;
import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.internal.util.StringUtil;

import java.math.BigDecimal;

/**
 * A helper class to present the dialogs for the SDKUI Activities of TPP SDK.
 * Once the dialog is shown it will occurs two events onPositiveButtonClick or onNegativeButtonClick.
 */
public class SDKUIAlertDialogPresenter {
	
	private final static String LOG_TAG = SDKUIAlertDialogPresenter.class.getSimpleName();
	
	/**
	 * One shared instance holds at most one tracked dialog. Every show method replaces
	 * mCurrentDisplayingDialog, so dialogs from different callers never stack.
	 */
	private static SDKUIAlertDialogPresenter mInstance = null;
	private AlertDialog mCurrentDisplayingDialog = null;
	
	private SDKUIAlertDialogPresenter() {
	};
	
	/**
	 * Returns this class instance.
	 * 
	 * @return SDKUIAlertDialogPresenter
	 */
	public static SDKUIAlertDialogPresenter getDialogPresenter() {
		// The instance is created on the first call and reused afterwards.
		if (mInstance == null) {
			mInstance = new SDKUIAlertDialogPresenter();
		}
		return mInstance;
	}
	
	/**
	 * Closes the current visible dialog if its open.
	 */
	public void closeDialog() {
		// Only a dialog that is currently showing is dismissed and cleared. A dialog that is not
		// showing, including one whose show() is still queued on the UI thread, is left alone and
		// keeps its reference.
		if (mCurrentDisplayingDialog != null) {
			if (mCurrentDisplayingDialog.isShowing()) {
				mCurrentDisplayingDialog.dismiss();
				mCurrentDisplayingDialog = null;
			}
		}
	}
	
	/**
	 * Show an alert dialog with custom text for different sections and calls
	 * the given listener methods for positive and negative actions on the
	 * dialog.
	 * 
	 * @param activity The activity in which display this dialog.
	 * @param titleStringId The id of the string for title.
	 * @param msgStringId The id of the string for the message body.
	 * @param positiveBtnTxtId The id of string for positive button
	 * @param negativeBtxTxtId The id of string for negative button
	 * @param listener An object with implementation of ISDKDialogListener which will be notified
	 * when the dialog was dismissed.
	 */
	public void showAlertDialog(final Activity activity, final int titleStringId,
	        final int msgStringId, final int positiveBtnTxtId, final int negativeBtxTxtId,
	        final SDKDialogListenerAdapter listener) {
		
		String titleString = null;
		String msgString = null;
		
		// An id of zero or lower skips the lookup and leaves null. The final overload then hides
		// the title or message section instead of showing empty text.
		if (titleStringId > 0) {
			titleString = activity.getString(titleStringId);
		}
		if (msgStringId > 0) {
			msgString = activity.getString(msgStringId);
		}
		
		showAlertDialog(activity, titleString, msgString, positiveBtnTxtId, negativeBtxTxtId,
		        listener);
	}
	
	/**
	 * Show an alert dialog with custom text for different sections and calls
	 * the given listener methods for positive and negative actions on the
	 * dialog.
	 * 
	 * @param activity The activity in which display this dialog.
	 * @param titleStringId The id of the string for title.
	 * @param msgStringId The id of the string for the message body.
	 * @param positiveBtnTxtId The id of string for positive button
	 * @param negativeBtxTxtId The id of string for negative button
	 * @param imageId The id of the drawable to be displayed with dialog.
	 * @param listener An object with implementation of ISDKDialogListener
	 * which will be notified when the dialog was dismissed.
	 */
	public void showAlertDialogWithImage(final Activity activity, final int titleStringId,
	        final int msgStringId, final int positiveBtnTxtId, final int negativeBtxTxtId,
	        final int imageId, final SDKDialogListenerAdapter listener) {
		
		String titleString = null;
		String msgString = null;
		Drawable image = null;
		
		if (titleStringId > 0) {
			titleString = activity.getString(titleStringId);
		}
		if (msgStringId > 0) {
			msgString = activity.getString(msgStringId);
		}
		if (imageId > 0) {
			// A drawable id of zero or lower leaves image null, and the dialog is shown without an
			// image.
			image = activity.getResources().getDrawable(imageId);
		}
		
		showAlertDialogWithImage(activity, titleString, msgString, positiveBtnTxtId,
		        negativeBtxTxtId, image, listener);
	}
	
	/**
	 * Show an alert dialog with different sections and calls the given listener
	 * methods for positive and negative actions on the dialog.
	 * 
	 * @param activity The activity in which display this dialog.
	 * @param titleString the text for the title.
	 * @param msgString
	 *        The text for the message.
	 * @param positiveBtnTxtId
	 *        The id of string resource for positive action button, if is zero or
	 *        lower the dialog will be shown without firstButton.
	 * @param negativeBtxTxtId
	 *        The id of string resource for negative action button, if is zero or
	 *        lower
	 *        the dialog will be shown without secondButton.
	 * @param listener An object with implementation of ISDKDialogListener
	 *        which will be notified when the dialog was dismissed.
	 */
	public void showAlertDialog(final Activity activity, final String titleString,
	        final String msgString, final int positiveBtnTxtId, final int negativeBtxTxtId,
	        final SDKDialogListenerAdapter listener) {
		
		String positiveBtnTxt = null;
		String negativeBtxTxt = null;
		
		if (positiveBtnTxtId > 0) {
			positiveBtnTxt = activity.getString(positiveBtnTxtId);
		}
		if (negativeBtxTxtId > 0) {
			negativeBtxTxt = activity.getString(negativeBtxTxtId);
		}
		
		// A null image makes the final overload hide the image area.
		showAlertDialog(activity, titleString, msgString, positiveBtnTxt, negativeBtxTxt, null,
		        listener);
	}
	
	/**
	 * Show an alert dialog with different sections and calls the given listener
	 * methods for positive and negative actions on the dialog.
	 * 
	 * @param activity
	 *        The activity in which display this dialog.
	 * @param titleString
	 *        the text for the title.
	 * @param msgString
	 *        The text for the message.
	 * @param positiveBtnTxt
	 *        The text for positive action button, if is null the dialog
	 *        will be
	 *        shown without firstButton.
	 * @param negativeBtxTxt
	 *        The text for negative action button, if is null the dialog
	 *        will be
	 *        shown without lastButton.
	 * @param image
	 *        parameter for setting image
	 * @param listener
	 *        An object with implementation of ISDKDialogListener which will be
	 *        notified
	 *        when the dialog was dismissed.
	 */
	public void showAlertDialog(final Activity activity, final String titleString,
	        final String msgString, final String positiveBtnTxt, final String negativeBtxTxt,
	        final Drawable image, final SDKDialogListenerAdapter listener) {
		Logging.d(LOG_TAG, "showAlertDialog IN");
		
		// close the current dialog if it is showing
		closeDialog();
		
		ContextThemeWrapper brandingContext = new ContextThemeWrapper(activity,
		        R.style.SDKTheme_AlertDialog);
		
		final SDKDialogBuilderWithTwoButtons builder = new SDKDialogBuilderWithTwoButtons(
		        brandingContext);
		// Set the custom view
		builder.setView(activity);
		
		// Only null hides a section. An empty string still shows an empty title or message.
		if (titleString != null) {
			builder.setTitle(titleString);
		} else {
			builder.hideTitle();
		}
		if (msgString != null) {
			builder.setMessage(msgString);
		} else {
			builder.hideMessage();
		}
		// With no listener the dialog is never cancelable, so back and outside touches do nothing.
		// It closes only through a button, closeDialog() or a later show call.
		boolean isCancellable = false;
		if (listener != null) {
			isCancellable = listener.isCancelable();
		}
		
		builder.setCancelable(isCancellable);
		
		if (positiveBtnTxt != null) {
			builder.setPositiveButtonClickListener(positiveBtnTxt, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the listener runs. If the callback opens
					// another dialog, the field then points at the new dialog, and dismissing
					// afterwards would close that one instead.
					mCurrentDisplayingDialog.dismiss();
					mCurrentDisplayingDialog = null;
					if (listener != null) {
						listener.onPositiveButtonClick();
					}
				}
			});
		} else {
			builder.hidePositiveButton();
		}
		
		if (negativeBtxTxt != null) {
			builder.setNegativeButtonClickListener(negativeBtxTxt, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentDisplayingDialog.dismiss();
					mCurrentDisplayingDialog = null;
					if (listener != null) {
						listener.onNegativeButtonClick();
					}
				}
			});
		} else {
			builder.hideNegativeButton();
		}
		
		if (image != null) {
			builder.setmImageView(image);
		} else {
			builder.hideImage();
		}
		
		// isCancellable can only be true when listener is non-null, so onCancelled() here never
		// runs on a null listener.
		if (isCancellable) {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mCurrentDisplayingDialog == dialog) {
						mCurrentDisplayingDialog = null;
					}
					listener.onCancelled();
				}
			});
		}
		
		// The runnable reads the field when it runs, not when it is posted. Another show call made
		// before then changes which dialog gets shown.
		mCurrentDisplayingDialog = builder.create();
		
		// runOnUiThread runs the show at once on the UI thread and posts it from any other thread.
		// The builder work above runs on the caller's thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// show the dialog on the UI thread
				mCurrentDisplayingDialog.show();
			}
		});
	}
	
	/**
	 * Show an alert dialog with custom title and message based in string ids, and
	 * a progressbar if required
	 * 
	 * @param activity
	 *        The activity in which display this dialog.
	 * @param titleID
	 *        the id of the string for title
	 * @param messageId
	 *        the id of the string for message
	 * @param showProgressbar
	 *        parameter for showing and hiding the progressbar
	 */
	public void showAlertDialogWithProgressbar(final Activity activity, final int titleID,
	        final int messageId, final boolean showProgressbar) {
		Logging.d(LOG_TAG, "showAlertDialogWithProgressbar IN");
		// Defaults are empty strings rather than null. The string overload skips empty values, so
		// an id of zero or lower leaves that section as the builder lays it out.
		String title = "";
		String message = "";
		
		if (titleID > 0) {
			title = activity.getString(titleID);
		}
		if (messageId > 0) {
			message = activity.getString(messageId);
		}
		
		showAlertDialogWithProgressbar(activity, title, message, showProgressbar);
		
	}
	
	/**
	 * Show an alert dialog with custom text for different sections and calls
	 * the given listener methods for positive and negative actions on the
	 * dialog.
	 * 
	 * @param activity The activity in which display this dialog.
	 * @param titleString The text for the title.
	 * @param msgString The text for the message body.
	 * @param positiveBtnTxtId The id of string for positive button
	 * @param negativeBtxTxtId The id of string for negative button
	 * @param image the image to be displayed with dialog.
	 * @param listener An object with implementation of ISDKDialogListener which will be notified
	 * when the dialog was dismissed.
	 */
	public void showAlertDialogWithImage(final Activity activity, final String titleString,
	        final String msgString, final int positiveBtnTxtId, final int negativeBtxTxtId,
	        final Drawable image, final SDKDialogListenerAdapter listener) {
		
		String positiveBtnTxt = null;
		String negativeBtxTxt = null;
		
		if (positiveBtnTxtId > 0) {
			positiveBtnTxt = activity.getString(positiveBtnTxtId);
		}
		if (negativeBtxTxtId > 0) {
			negativeBtxTxt = activity.getString(negativeBtxTxtId);
		}
		
		showAlertDialog(activity, titleString, msgString, positiveBtnTxt, negativeBtxTxt, image,
		        listener);
	}
	
	/**
	 * Show an alert dialog with custom title and message strings, and a
	 * progressbar if required
	 * 
	 * @param activity
	 *        The activity in which display this dialog.
	 * @param title
	 *        the string for title
	 * @param message
	 *        the string for message
	 * @param showProgressbar
	 *        parameter for showing and hiding the progressbar
	 */
	public void showAlertDialogWithProgressbar(final Activity activity, final String title,
	        final String message, final boolean showProgressbar) {
		Logging.d(LOG_TAG, "showAlertDialogWithProgressbar IN");
		
		// close the current dialog if it is showing
		closeDialog();
		
		ContextThemeWrapper brandingContext = new ContextThemeWrapper(activity,
		        R.style.SDKTheme_AlertDialog);
		
		final SDKDialogBuilderWithNoButtonsAndProgressBar builder = new SDKDialogBuilderWithNoButtonsAndProgressBar(
		        brandingContext);
		// Set the custom view
		builder.setView(activity);
		
		// Null or empty title and message are skipped, not hidden. This differs from
		// showAlertDialog, which hides a section whose text is null.
		if (StringUtil.isNotEmpty(title)) {
			builder.setTitle(title);
		}
		if (StringUtil.isNotEmpty(message)) {
			builder.setMessage(message);
		}
		
		builder.setProgressBarVisibility(showProgressbar);
		// There are no buttons and no cancel, so only closeDialog() or another show call removes
		// this dialog.
		builder.setCancelable(false);
		
		mCurrentDisplayingDialog = builder.create();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCurrentDisplayingDialog.show();
			}
		});
	}
	
	/**
	 * Show an alert dialog with custom title and message strings, and a
	 * progressbar if required
	 * 
	 * @param activity The activity in which display this dialog.
	 * @param titleId string resource id for title
	 * @param messageId string resource id for message
	 * @param titleTextSize text size dimen resource id for title
	 * @param messageTextSize text size dimen resource id for message
	 * @param showProgressbar
	 */
	public void showAlertDialogWithCustomTitleAndMessageTextSize(final Activity activity,
	        final int titleId, final int messageId, final int titleTextSize, final int messageTextSize,
	        final boolean showProgressbar) {
		Logging.d(LOG_TAG, "showAlertDialogWithProgressbar IN");
		
		// close the current dialog if it is showing
		closeDialog();
		
		ContextThemeWrapper brandingContext = new ContextThemeWrapper(activity,
		        R.style.SDKTheme_AlertDialog);
		
		// titleTextSize and messageTextSize are dimen resource ids handed to the builder, not
		// pixel sizes.
		final SDKDialogBuilderWithNoButtonsAndProgressBar builder = new SDKDialogBuilderWithNoButtonsAndProgressBar(
		        brandingContext, titleTextSize, messageTextSize);
		// Set the custom view
		builder.setView(activity);
		
		if (titleId > 0) {
			builder.setTitle(activity.getString(titleId));
		}
		if (messageId > 0) {
			builder.setMessage(activity.getString(messageId));
		}
		
		builder.setProgressBarVisibility(showProgressbar);
		builder.setCancelable(false);
		
		mCurrentDisplayingDialog = builder.create();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCurrentDisplayingDialog.show();
			}
		});
	}
	
	/**
	 * Shows a dialog with a list of options.
	 * 
	 * @param activity The activity in which display this dialog.
	 * @param titleID The id of the string for title.
	 * @param list The options to show.
	 * @param listener Notified with the index of the selected option.
	 */
	public void showAlertDialogWithOptions(final Activity activity, final int titleID,
	        final ArrayAdapter<String> list, final SDKDialogListenerAdapter listener) {
		Logging.d(LOG_TAG, "showAlertDialogWithOptions IN");
		
		// close the current dialog if it is showing
		closeDialog();
		
		ContextThemeWrapper brandingTheme = new ContextThemeWrapper(activity,
		        R.style.SDKTheme_AlertDialog);
		
		// This uses the plain AlertDialog.Builder rather than the SDK builders, so no custom view
		// is set and only the theme applies.
		AlertDialog.Builder builder = new AlertDialog.Builder(brandingTheme);
		
		if (titleID > 0) {
			builder.setTitle(activity.getString(titleID));
		}
		builder.setCancelable(false);
		
		builder.setAdapter(list, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismiss comes first for the same reason as the button handlers. which is the
				// position of the tapped item in the adapter.
				mCurrentDisplayingDialog.dismiss();
				mCurrentDisplayingDialog = null;
				
				if (listener != null) {
					listener.onOptionSelected(which);
				}
			}
		});
		
		mCurrentDisplayingDialog = builder.create();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCurrentDisplayingDialog.show();
			}
		});
	}
	
	/**
	 * Shows a non-cancelable dialog whose title is the formatted amount in the
	 * active merchant's currency.
	 * 
	 * @param activity The activity in which display this dialog.
	 * @param isRefundTrxn prefixes the amount with a minus sign when true
	 * @param amount the amount shown in the title
	 * @param message string resource id for message
	 */
	public void showAlertDialogWithAmountTitle(final Activity activity,
	        final boolean isRefundTrxn, final BigDecimal amount, final int message) {
		Logging.d(LOG_TAG, "[EMV] Enter Pin");
		
		// close the current dialog if it is showing
		closeDialog();
		
		ContextThemeWrapper brandingContext = new ContextThemeWrapper(activity,
		        R.style.SDKTheme_AlertDialog);
		
		final SDKDialogBuilderWithNoButtonsAndProgressBar builder = new SDKDialogBuilderWithNoButtonsAndProgressBar(
		        brandingContext);
		// Set the custom view
		builder.setView(activity);
		
		// This needs an active merchant with a currency. The currency symbol comes directly before
		// the formatted amount, so a symbol "$" and a formatted "10.00" give "$10.00", or "-
		// $10.00" for a refund.
		String total = CurrencyUtil.getCurrencySymbol(PayPalHereSDK.getMerchantManager()
		        .getActiveMerchant().getMerchantCurrency().getCurrencyCode())
		        + BigDecimalUtils.formatAsString(amount);
		if (isRefundTrxn) {
			total = "- " + total;
		}
		
		builder.setTitle(total);
		builder.setCancelable(false);
		// Unlike the other methods, this one has no check that the id is above zero. The message
		// id must name a real string resource, or getString throws Resources.NotFoundException.
		String msg = activity.getString(message);
		builder.setMessage(msg);
		builder.setProgressBarVisibility(false);
		builder.setCancelable(false);
		
		mCurrentDisplayingDialog = builder.create();
		
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mCurrentDisplayingDialog.show();
			}
		});
	}
	
	/**
	 * Will be called when user interaction with dialog is done.
	 */
	public static interface ISDKDialogListener {
		
		/**
		 * Event that get called when in the dialog has a first action button
		 * and the user has selected that button.
		 */
		void onPositiveButtonClick();
		
		/**
		 * Event that get called when in the dialog has a second action button
		 * and the user has selected that button.
		 */
		void onNegativeButtonClick();
		
		/**
		 * Indicate if this dialog is cancelable.
		 * 
		 * @return true if is cancelable, false otherwise.
		 */
		boolean isCancelable();
		
		/**
		 * Event that get called when this dialog is cancelled.
		 */
		void onCancelled();
		
		/**
		 * Event that get called when the dialog has showed a list of option.
		 * 
		 * @param which The index of the option selected.
		 */
		void onOptionSelected(int which);
		
	}
	
	/**
	 * Adapter to implement ISDKDialogListener and simplify create dialogs.
	 * By default dialogs are not cancelable and all events are ignored.
	 */
	public static class SDKDialogListenerAdapter implements ISDKDialogListener {
		
		/**
		 * Defaults: every event is ignored and isCancelable() returns false, so a dialog using the
		 * adapter as-is cannot be cancelled.
		 */
		@Override
		public void onPositiveButtonClick() {
		}
		
		@Override
		public void onNegativeButtonClick() {
		}
		
		@Override
		public boolean isCancelable() {
			return false;
		}
		
		@Override
		public void onCancelled() {
		}
		
		@Override
		public void onOptionSelected(int which) {
		}
		
	}
	
}
