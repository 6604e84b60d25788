/*
 * Validates the coupon field when the check button is tapped and passes the typed code to the
 * controller, which is bound through setCouponCodeController and given this listener back.
 * postEventCartUpdateTotalPrice wraps a checkout in a cart total event and posts it on the bus for
 * subscribers of cart total changes.
 */
package com.bribedor.app.pos.mobile.listener;

import android.text.TextUtils;
import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CouponCodeController;
import com.bribedor.app.pos.mobile.event.CartUpdateTotalPriceEvent;
import com.bribedor.app.pos.mobile.manager.BusManager;
import com.bribedor.app.view.BribedorEditText;

/**
 * CouponCodeFragmentListener Class
 */
public class CouponCodeFragmentListener extends AbstractListener {

    private CouponCodeController mCouponCodeController;

    /**
     * set CouponCodeController
     *
     * @param mCouponCodeController
     */
    public void setCouponCodeController(CouponCodeController mCouponCodeController) {
        this.mCouponCodeController = mCouponCodeController;
        this.mCouponCodeController.setListener(this);
    }

    /**
     * process when user click check coupon code
     *
     * @param mEdtCouponCodeName
     * @return OnClickListener
     */
    public View.OnClickListener getOnClickCheckCouponCode(final BribedorEditText mEdtCouponCodeName) {
        View.OnClickListener onClickCheckCouponCode = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                /** valid control value */
                boolean isValid = validControlValue(mEdtCouponCodeName);

                // Only non-empty text reaches the controller; the code is not trimmed, so
                // surrounding spaces are sent as typed and a field of only spaces passes.
                if (isValid) {
                    /** get data */
                    String mCouponCode = mEdtCouponCodeName.getText().toString();

                    /** apply coupon code */
                    mCouponCodeController.doInputCouponCode(mCouponCode);
                }
            }
        };

        return onClickCheckCouponCode;
    }

    /**
     * valid control value
     *
     * @return boolean
     */
    private boolean validControlValue(BribedorEditText mEdtCouponCodeName) {
        String mCouponCode = mEdtCouponCodeName.getText().toString();
        // An empty field gets the required-field error and focus, and the click ends there with no
        // controller call.
        if (TextUtils.isEmpty(mCouponCode)) {
            mEdtCouponCodeName.setError(mContext.getString(R.string.err_field_required));
            mEdtCouponCodeName.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * post CartUpdateTotalPriceEvent with Checkout
     *
     * @param mCheckout
     */
    public void postEventCartUpdateTotalPrice(Checkout mCheckout) {
        // The checkout is passed into the event as given; each call posts a new event object.
        CartUpdateTotalPriceEvent mEvent = new CartUpdateTotalPriceEvent();
        mEvent.setCheckout(mCheckout);
        BusManager.post(mEvent);
    }
}
