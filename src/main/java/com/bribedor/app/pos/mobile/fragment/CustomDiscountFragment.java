/*
 * Collects a named discount for the selected order, entered as either a currency amount or a
 * percentage, and turns it into a SaveQuoteParam. initValueLayout reads the selected order from
 * BribedorManager and keeps its grand total. initListener passes that total to the listener before
 * asking it to update the maximum discount, so the layout step must run first. An on-screen keypad
 * panel drives the amount field, while the listener watches its text and holds the
 * currency-or-percent choice. bindSaveQuoteItem is called from outside to read the form into a
 * parameter that the controller builds.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bribedor.app.lib.model.checkout.Checkout;
import com.bribedor.app.lib.model.checkout.SaveQuoteParam;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.checkout.CheckoutService;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CustomDiscountController;
import com.bribedor.app.pos.mobile.listener.CustomDiscountFragmentListener;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.util.AnimationView;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.StringUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.BribedorEditText;
import com.bribedor.app.view.BribedorTextView;

public class CustomDiscountFragment extends AbstractFragment {

    private ConfigService mConfigService;

    private BribedorEditText mEdtCustomDiscountName;
    private EditTextFloat mEdtCustomDiscountAmount;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;
    private BribedorTextView mBtnAmountCurrency;
    private BribedorTextView mBtnAmountPercent;

    private CustomDiscountController mCustomDiscountController;
    private CheckoutService mCheckoutService;
    private CustomDiscountFragmentListener mCustomDiscountFragmentListener;
    private Checkout mCurrentCheckout;
    /**
     * Copied from the selected order once, when the view is created; later changes to that order's
     * total reach neither this field nor the listener.
     */
    private float mGrandTotal;


    public static CustomDiscountFragment newInstance() {
        CustomDiscountFragment mCustomDiscountFragment = new CustomDiscountFragment();
        return mCustomDiscountFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_custom_discount, container, false);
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
        mEdtCustomDiscountName = (BribedorEditText) mRootView.findViewById(R.id.edt_custom_discount_name);
        mEdtCustomDiscountAmount = (EditTextFloat) mRootView.findViewById(R.id.edt_custom_discount_amount);
        mBtnAmountCurrency = (BribedorTextView) mRootView.findViewById(R.id.btn_amount_currency);
        mBtnAmountPercent = (BribedorTextView) mRootView.findViewById(R.id.btn_amount_percent);
        mCustomKeyBoardPanel = (CustomKeyBoardPanel) mRootView.findViewById(R.id.custom_keyboard_panel);
    }

    @Override
    protected void initValueLayout() {
        // Needs an order to be selected in BribedorManager; a null selection throws on
        // getGrandTotal.
        mCurrentCheckout = BribedorManager.getIntance().getSelectOrder();
        mGrandTotal = mCurrentCheckout.getGrandTotal();

        String mSymbol = ConfigUtil.getCurrentCurrency().getCurrencySymbol();
        // With no symbol configured, the button keeps the text it has from the layout.
        if (!StringUtil.isNullOrEmpty(mSymbol)) {
            mBtnAmountCurrency.setText(mSymbol);
        }

        // The field is set to price format and filled with the zero price text before the keypad
        // panel is pointed at it and initialised against it.
        mEdtCustomDiscountAmount.setPriceFormat(true);
        mEdtCustomDiscountAmount.setText(ConfigUtil.addZeroPrice());
        mCustomKeyBoardPanel.setEditTextFloat(mEdtCustomDiscountAmount);
        mCustomKeyBoardPanel.initValue();

        // Focus and the soft keyboard start on the name field; the amount field is fed by the
        // keypad panel instead.
        mEdtCustomDiscountName.requestFocus();
        // Show soft keyboard
        AnimationView.showKeyboard(mEdtCustomDiscountName);
    }

    @Override
    protected void initService() {
        // If the factory throws, either service can stay null; the exception is only printed.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mConfigService = mServiceFactory.generateConfigService();
            mCheckoutService = mServiceFactory.generateCheckoutService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        if (mCustomDiscountController == null) {
            mCustomDiscountController = new CustomDiscountController();
        }
        mCustomDiscountController.setBribedorContext(mBribedorContext);
        mCustomDiscountController.setConfigService(mConfigService);
        mCustomDiscountController.setCheckoutService(mCheckoutService);
    }

    @Override
    protected void initListener() {
        if(mCustomDiscountFragmentListener == null){
            mCustomDiscountFragmentListener = new CustomDiscountFragmentListener();
        }
        mCustomDiscountFragmentListener.setContext(getActivity());
        mCustomDiscountFragmentListener.setCustomDiscountController(mCustomDiscountController);
        // mGrandTotal was set in initValueLayout, which onCreateView calls earlier, and
        // updateMaximumDiscount is called only after the total is passed in here.
        mCustomDiscountFragmentListener.setGrandTotal(mGrandTotal);
        mCustomDiscountFragmentListener.updateMaximumDiscount();
    }

    @Override
    protected void initControlLayout(){
        mBtnAmountCurrency.setOnClickListener(
                mCustomDiscountFragmentListener.getOnClickAmountCurrency(
                        mBtnAmountCurrency, mBtnAmountPercent));
        mBtnAmountPercent.setOnClickListener(mCustomDiscountFragmentListener.getOnClickAmountPercent(mBtnAmountCurrency, mBtnAmountPercent));
        // The text watcher gets the field itself, so it can read the current value on every
        // change.
        mEdtCustomDiscountAmount.addTextChangedListener(mCustomDiscountFragmentListener.getOnDiscountAmountChange(mEdtCustomDiscountAmount));
    }

    /**
     * Reads the name, the float value of the amount and a type label, then lets the controller
     * build the SaveQuoteParam; it uses views and the listener made in onCreateView, so it works
     * only once the view exists.
     */
    public SaveQuoteParam bindSaveQuoteItem(){
        String mDiscountName = mEdtCustomDiscountName.getText().toString();
        float mDiscountAmount = mEdtCustomDiscountAmount.getValueFloat();
        String mDiscountType ;

        // When isAmountType returns false, the type is the currency-symbol string resource;
        // otherwise it is the percent string. For example, 10 entered while isAmountType is true
        // gives amount 10 with the percent label.
        if(!mCustomDiscountFragmentListener.isAmountType()){
            mDiscountType = getString(R.string.custom_discount_symbol_currency);
        }else{
            mDiscountType = getString(R.string.percent);
        }

        SaveQuoteParam mSaveQuoteParam = mCustomDiscountController.bindSaveQuoteItem(mDiscountName, mDiscountAmount, mDiscountType);
        return mSaveQuoteParam;
    }
}
