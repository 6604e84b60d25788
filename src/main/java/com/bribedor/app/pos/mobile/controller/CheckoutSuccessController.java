/*
 * Sends the order email for the order placed by the currently selected checkout. doInputSendEmail
 * shows progress and puts the address and the order's increment id into the shared wrapper. The
 * background step passes them to CheckoutService.sendEmail, and the post-execute step turns its
 * reply into a success or failure notice and dismisses the dialog. createWapper must run before
 * doInputSendEmail, since the wrapper is created only there and then reused for each send.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.mobile.listener.CheckoutSuccessFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Class CheckoutSuccessController
 */
public class CheckoutSuccessController extends AbstractChildListController {

    /********** VARIABLES *****************/
    private final int ACTION_TYPE_SEND_EMAIL = 0;

    private Map<String, Object> mWraper;

    private CheckoutService mCheckoutService;

    public void setCheckoutService(CheckoutService checkoutService) {
        this.mCheckoutService = checkoutService;
    }

    /**
     * create container
     */
    public void createWapper() {
        if (mWraper == null) {
            mWraper = new HashMap<>();
        }
    }

    /**
     * do action send email
     */
    public void doInputSendEmail(String mEmail) {
        ((CheckoutSuccessFragmentListener) mListener).showProgessLoading();
        // get current order details
        Checkout mCheckout = BribedorManager.getIntance().getSelectOrder();
        // The selected checkout must already hold a placed order; its increment id identifies that
        // order to the email service.
        Order mOrder = mCheckout.getOrderSuccess();
        String mOrderIncrementId = mOrder.getIncrementId();

        // doActionBackround reads these keys back, and each later send overwrites them.
        mWraper.put("email", mEmail);
        mWraper.put("order_increment_id", mOrderIncrementId);
        // call method doaction for aysnctask
        doAction(ACTION_TYPE_SEND_EMAIL, null, mWraper, mCheckout);
    }

    @Override
    public Boolean doActionBackround(int actionType, String actionCode, Map wraper, Model... models)
            throws Exception {
        // Only the send-email action is handled; any other type returns false without calling the
        // service.
        if (actionType == ACTION_TYPE_SEND_EMAIL) {
            // get current order
            Checkout checkout = (Checkout) models[0];
            // get input email
            String mEmail = (String) wraper.get("email");
            String mOrderIncrementId = (String) wraper.get("order_increment_id");
            // call service to send email
            String mMessage = mCheckoutService.sendEmail(mEmail, mOrderIncrementId);
            // put email response in wraper
            wraper.put("send_email_response", mMessage);
            return true;
        }
        return false;
    }

    @Override
    public void onActionPostExecute(boolean success, int actionType, String actionCode, Map wraper,
            Model... models) {
        if (success && actionType == ACTION_TYPE_SEND_EMAIL) {
            String mMessage = (String) wraper.get("send_email_response");
            // A null or empty reply counts as success, the exact text "false" as failure, and any
            // other text, such as "Email sent", as success shown with that text.
            if (StringUtil.isNullOrEmpty(mMessage)) {
                showNotifiSendEmail(true, mMessage);
            } else if ("false".equals(mMessage)) {
                showNotifiSendEmail(false, mMessage);
            } else {
                showNotifiSendEmail(true, mMessage);
            }
            ((CheckoutSuccessFragmentListener) mListener).dismissDialog();
        }
    }

    @Override
    public void onCancelledBackground(Exception exp, int actionType, String actionCode,
            Map wraper, Model... models) {
        // The base class handles the exception first; the dialog is then dismissed so the progress
        // view does not stay up after a failed send.
        super.onCancelledBackground(exp, actionType, actionCode, wraper, models);
        ((CheckoutSuccessFragmentListener) mListener).dismissDialog();
    }

    /**
     * show notification for send email
     */
    private void showNotifiSendEmail(boolean isSuccess, String mMessage) {
        ((CheckoutSuccessFragmentListener) mListener).showNotifiSendEmail(isSuccess, mMessage);
    }
}
