/*
 * Shows a coupon-code entry screen. onCreateView inflates the layout and then runs the init steps
 * in a fixed order, so each step finds what the step before it built. The checkout service from
 * the factory goes to the controller, and the controller goes to the listener. The listener then
 * builds the check button's click handler around the name field; nothing in this class writes to
 * the amount view it looks up.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CouponCodeController;
import com.bribedor.app.pos.mobile.listener.CouponCodeFragmentListener;
import com.bribedor.app.view.BribedorEditText;
import com.bribedor.app.view.BribedorTextView;

public class CouponCodeFragment extends AbstractFragment {

    private BribedorEditText mEdtCouponCodeName;
    private BribedorTextView mTvCouponCodeAmount;
    private BribedorTextView mBtnCheck;

    private CouponCodeController mCouponCodeController;
    private CheckoutService mCheckoutService;
    private CouponCodeFragmentListener mCouponCodeFragmentListener;

    /**
     * Creates the fragment without an arguments bundle, so all of its state comes from the init
     * steps run in onCreateView.
     */
    public static CouponCodeFragment newInstance() {
        CouponCodeFragment mCouponCodeFragment = new CouponCodeFragment();
        return mCouponCodeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_coupon_code, container, false);
        initLayout(mRootView);
        initValueLayout();
        // The service must exist before initController passes it to the controller, and the
        // controller must exist before initListener hands it to the listener.
        initService();
        initController();
        initListener();
        initControlLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mEdtCouponCodeName = (BribedorEditText) mRootView.findViewById(R.id.edt_coupon_code_name);
        mTvCouponCodeAmount = (BribedorTextView) mRootView.findViewById(R.id.tv_coupon_code_amount);
        mBtnCheck = (BribedorTextView) mRootView.findViewById(R.id.btn_check);
    }

    @Override
    protected void initValueLayout() {
    }

    @Override
    protected void initService() {
        // If the factory throws, the exception is only printed and mCheckoutService stays null,
        // and that null is what the controller then receives.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mCheckoutService = mServiceFactory.generateCheckoutService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        // The null check keeps one controller for as long as this fragment instance lives, even
        // when its view is recreated; its context and service are set again on each call.
        if (mCouponCodeController == null) {
            mCouponCodeController = new CouponCodeController();
        }
        mCouponCodeController.setBribedorContext(mBribedorContext);
        mCouponCodeController.setCheckoutService(mCheckoutService);
        mCouponCodeController.createWapper();
    }

    @Override
    protected void initListener() {
        if (mCouponCodeFragmentListener == null) {
            mCouponCodeFragmentListener = new CouponCodeFragmentListener();
        }
        mCouponCodeFragmentListener.setContext(getActivity());
        mCouponCodeFragmentListener.setCouponCodeController(mCouponCodeController);
    }

    @Override
    protected void initControlLayout() {
        // The handler receives the edit text itself, not its current text, so it can read whatever
        // is typed at the moment the button is clicked.
        mBtnCheck.setOnClickListener(mCouponCodeFragmentListener.getOnClickCheckCouponCode(mEdtCouponCodeName));
    }


}
