/*
 * Shows the screen after an order is placed: it reads the selected checkout from BribedorManager,
 * takes its successful order, shows the increment id in the toolbar and pre-fills the email field
 * with the order's customer email. New order and send email taps, and the email field's editor
 * action, go to a CheckoutSuccessFragmentListener backed by a CheckoutSuccessController built with
 * the checkout service. Here initValueLayout runs before service, controller and listener setup,
 * since it touches only views and the manager.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.sales.Order;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.activity.MainActivity;
import com.bribedor.app.pos.mobile.controller.CheckoutSuccessController;
import com.bribedor.app.pos.mobile.listener.CheckoutSuccessFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.view.BribedorEditText;
import com.bribedor.app.view.BribedorTextView;

/**
 * CheckoutSuccessFragment class
 * <p>
 * Hiển thị các thông tin liên quan đến Checkout Success
 */
public class CheckoutSuccessFragment extends AbstractFragment {

    private BribedorTextView mTvToolbarOrderId;
    private RelativeLayout mRlNewOrder;
    private ImageView mImSendEmail;
    private BribedorEditText mEdtEmail;

    /**
     * Order from getOrderSuccess; it is dereferenced without a check, so the checkout must hold
     * one when this screen is created.
     */
    private Order mOrder;
    private Checkout mCurrentCheckout;

    private CheckoutSuccessController mCheckoutSuccessController;
    private CheckoutSuccessFragmentListener mCheckoutSuccessFragmentListener;
    private CheckoutService mCheckoutService;

    /**
     * initialize fragment
     * @return CheckoutSuccessFragment
     */
    public static CheckoutSuccessFragment newInstance() {
        // Takes no arguments; its data comes from BribedorManager.
        CheckoutSuccessFragment mCheckoutSuccessFragment = new CheckoutSuccessFragment();
        return mCheckoutSuccessFragment;
    }

    /**
     * initialize Layout
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_checkout_success, container, false);
        // Must run before initLayout, which finds the order id view in mToolbar.
        initToolBar(R.layout.toolbar_checkout_success);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initControlLayout();

        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mTvToolbarOrderId = (BribedorTextView) mToolbar.findViewById(R.id.tv_toolbar_order_id);
        mImSendEmail = (ImageView) mRootView.findViewById(R.id.im_send_email);
        mEdtEmail = (BribedorEditText) mRootView.findViewById(R.id.edt_email);
        mRlNewOrder = (RelativeLayout) mRootView.findViewById(R.id.rl_new_order);
    }

    /**
     * initialize Data
     */
    @Override
    protected void initValueLayout() {
        ((MainActivity) getActivity()).isLockMenuLeft(true);
        ((MainActivity) getActivity()).isLockMenuRight(false);

        mCurrentCheckout = BribedorManager.getIntance().getSelectOrder();
        mOrder = mCurrentCheckout.getOrderSuccess();

        // The increment id is inserted into a string resource with a format argument.
        String mIncrementId = getString(R.string.checkout_success_order_id, mOrder.getIncrementId());
        mTvToolbarOrderId.setText(mIncrementId);
        String mCustomerEmail = mOrder.getCustomerEmail();
        // The field is editable, so the user can change the address before sending.
        mEdtEmail.setText(mCustomerEmail);
    }

    /**
     * initialize service
     */
    @Override
    protected void initService() {
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            // If the factory throws, the exception is printed and the service stays null for the
            // controller.
            mCheckoutService = mServiceFactory.generateCheckoutService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * initialize Controller
     */
    @Override
    protected void initController() {
        // Created once and reused if the view is recreated; the setters run every time.
        if(mCheckoutSuccessController == null){
            mCheckoutSuccessController = new CheckoutSuccessController();
        }
        mCheckoutSuccessController.setBribedorContext(mBribedorContext);
        mCheckoutSuccessController.setCheckoutService(mCheckoutService);
        // Called after the context and service are set.
        mCheckoutSuccessController.createWapper();
    }

    /**
     * initialize Listener
     */
    @Override
    protected void initListener() {
        if(mCheckoutSuccessFragmentListener == null){
            mCheckoutSuccessFragmentListener = new CheckoutSuccessFragmentListener();
        }
        mCheckoutSuccessFragmentListener.setContext(getActivity());
        mCheckoutSuccessFragmentListener.setCheckoutSuccessController(mCheckoutSuccessController);
    }

    /**
     * set on click layout
     */
    @Override
    protected void initControlLayout() {
        mRlNewOrder.setOnClickListener(mCheckoutSuccessFragmentListener.getOnClickNewOrder());
        // Both email handlers get the field itself, so they read its text at the moment of the
        // action.
        mImSendEmail.setOnClickListener(mCheckoutSuccessFragmentListener.getOnSendEmail(mEdtEmail));
        mEdtEmail.setOnEditorActionListener(mCheckoutSuccessFragmentListener.getOnEditorEmail(mEdtEmail));
    }

}
