/*
 * Collects a custom sale line and passes it on through the listener: a name, a note, a price from
 * a keypad-driven field, a tax class from a spinner and a shippable switch. onCreateView builds
 * the views and fills the price field. It then gets the config and cart services from the factory,
 * wires them into the controller and hands the controller to the listener. initValue asks the
 * controller for the tax classes, passing the none string as the default class name, and binds
 * them to the spinner. addCustomerToOrder is called from outside and reads the form at that
 * moment.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.bribedor.app.lib.model.Model;
import com.bribedor.app.lib.model.config.ConfigTaxClass;
import com.bribedor.app.lib.service.ServiceFactory;
import com.bribedor.app.lib.service.checkout.CartService;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.lib.view.SimpleSpinner;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.CustomSaleController;
import com.bribedor.app.pos.mobile.listener.CustomSaleFragmentListener;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextFloat;
import com.bribedor.app.view.BribedorEditText;

import java.util.List;

public class CustomSaleFragment extends AbstractFragment {

    private ConfigService mConfigService;

    private BribedorEditText mEdtCustomSaleName;
    private BribedorEditText mEdtCustomSaleNote;
    private EditTextFloat mEdtCustomSalePrice;
    private SimpleSpinner mSpTaxClass;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;
    private Switch mSwShipable;

    private CustomSaleController mCustomSaleController;
    private CartService mCartService;
    private CustomSaleFragmentListener mCustomSaleFragmentListener;

    public static CustomSaleFragment newInstance() {
        CustomSaleFragment mCustomSaleFragment = new CustomSaleFragment();
        return mCustomSaleFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_custom_sale, container, false);
        initLayout(mRootView);
        initValueLayout();
        initService();
        initController();
        initListener();
        initModel();
        initValue();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mEdtCustomSaleName = (BribedorEditText) mRootView.findViewById(R.id.edt_custom_sale_name);
        mEdtCustomSaleNote = (BribedorEditText) mRootView.findViewById(R.id.edt_custom_sale_note);

        mEdtCustomSalePrice = (EditTextFloat) mRootView.findViewById(R.id.edt_custom_sale_price);
        mSpTaxClass = (SimpleSpinner) mRootView.findViewById(R.id.sp_tax_class);
        mSwShipable = (Switch) mRootView.findViewById(R.id.sw_shipable);

        mCustomKeyBoardPanel = (CustomKeyBoardPanel) mRootView.findViewById(R.id.custom_keyboard_panel);
    }

    @Override
    protected void initValueLayout() {
        // The price field starts at the zero price text, and the keypad panel is pointed at this
        // field before it is initialised.
        mEdtCustomSalePrice.setPriceFormat(true);
        mEdtCustomSalePrice.setText(ConfigUtil.addZeroPrice());
        mCustomKeyBoardPanel.setEditTextFloat(mEdtCustomSalePrice);
        mCustomKeyBoardPanel.initValue();
    }

    @Override
    protected void initService() {
        // If the factory throws, the exception is only printed and the services stay null for the
        // controller.
        try {
            ServiceFactory mServiceFactory = ServiceFactory.getFactory(mBribedorContext);
            mConfigService = mServiceFactory.generateConfigService();
            mCartService = mServiceFactory.generateCartService();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initController() {
        if (mCustomSaleController == null) {
            mCustomSaleController = new CustomSaleController();
        }
        mCustomSaleController.setBribedorContext(mBribedorContext);
        mCustomSaleController.setConfigService(mConfigService);
        mCustomSaleController.setCartService(mCartService);
    }

    @Override
    protected void initListener() {
        if (mCustomSaleFragmentListener == null) {
            mCustomSaleFragmentListener = new CustomSaleFragmentListener();
        }
        mCustomSaleFragmentListener.setContext(getActivity());
        mCustomSaleFragmentListener.setCustomSaleController(mCustomSaleController);
    }

    @Override
    protected void initModel() {
        super.initModel();
    }

    @Override
    protected void initValue() {
        // The controller built in initController supplies the list here, so that step must already
        // have run.
        String mDefaultClassName = getString(R.string.none);
        List<ConfigTaxClass> mListTaxClass = mCustomSaleController.addDefaultTaxClass(mDefaultClassName);
        // Array covariance lets the ConfigTaxClass[] pass to bind as a Model[]; the spinner then
        // shows these entries.
        mSpTaxClass.bind((Model[]) mListTaxClass.toArray(new ConfigTaxClass[0]));
    }

    /**
     * Reads every input once, at call time, and forwards them to the listener. The tax class is
     * the spinner's selection as a string id, and the price is the field's float value.
     */
    public void addCustomerToOrder() {
        String mCustomSaleName = mEdtCustomSaleName.getText().toString();
        String mCustomSaleNote = mEdtCustomSaleNote.getText().toString();
        float mCustomSalePrice = mEdtCustomSalePrice.getValueFloat();
        String mTaxClassId = mSpTaxClass.getSelection();
        boolean isShipable = mSwShipable.isChecked();
        mCustomSaleFragmentListener.addCustomerToOrder(mCustomSaleName, mCustomSaleNote, mCustomSalePrice, mTaxClassId, isShipable);
    }

}
