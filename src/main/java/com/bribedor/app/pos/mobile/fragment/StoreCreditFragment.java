/*
 * Shows an editable store-credit amount to apply, taken from a StoreCredit passed in the fragment
 * arguments, with a switch handler and an on-screen keyboard bound to the field. onCreateView
 * looks up views, reads and shows the StoreCredit, makes the listener and then attaches the text
 * and switch handlers. The handlers share the StoreCredit reference with bindStoreCredit, which
 * the caller uses to read back the edited amount. The fragment follows the same steps as the
 * reward point screen but keeps fractional amounts.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.bribedor.app.lib.model.plugins.StoreCredit;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.CheckoutFragmentListener;
import com.bribedor.app.pos.mobile.listener.StoreCreditFragmentListener;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextFloat;

public class StoreCreditFragment extends AbstractFragment {
    private EditTextFloat mEdtUseCredit;
    private Switch mSwMaxPoints;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;

    private StoreCreditFragmentListener mStoreCreditFragmentListener;

    /**
     * Shared reference: passed to both handlers and returned by bindStoreCredit.
     */
    private StoreCredit mStoreCredit;

    public static StoreCreditFragment newInstance() {
        StoreCreditFragment mStoreCreditFragment = new StoreCreditFragment();
        return mStoreCreditFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_store_credit, container, false);
        initLayout(mRootView);
        initValueLayout();
        initListener();
        initControlLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mEdtUseCredit = (EditTextFloat) mRootView.findViewById(R.id.edt_use_credit);
        mSwMaxPoints = (Switch) mRootView.findViewById(R.id.sw_max_points);
        mCustomKeyBoardPanel = (CustomKeyBoardPanel) mRootView.findViewById(R.id.custom_keyboard_panel);
    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mStoreCredit = mBundle.getParcelable(CheckoutFragmentListener.STORE_CREDIT_ARGUMENT);
        }

        // mStoreCredit is null if there are no arguments or they hold no StoreCredit, and this
        // call then throws; the arguments must be set before the view is created.
        float mAmount = mStoreCredit.getAmount();
        mEdtUseCredit.setText(ConfigUtil.formatNumber(mAmount));

        // The float variant of the setter is used because this field is an EditTextFloat.
        mCustomKeyBoardPanel.setEditTextFloat(mEdtUseCredit);
        mCustomKeyBoardPanel.initValue();
    }

    @Override
    protected void initListener() {
        // Reused if the view is rebuilt; its context is refreshed each time.
        if (mStoreCreditFragmentListener == null) {
            mStoreCreditFragmentListener = new StoreCreditFragmentListener();
        }
        mStoreCreditFragmentListener.setContext(getActivity());
    }

    @Override
    protected void initControlLayout() {
        mEdtUseCredit.addTextChangedListener(mStoreCreditFragmentListener.getOnUseCreditChange(mStoreCredit, mEdtUseCredit));
        // Must follow initValueLayout and initListener, since both handlers need mStoreCredit and
        // the listener.
        mSwMaxPoints.setOnCheckedChangeListener(mStoreCreditFragmentListener.getOnCheckMaxPoints(mStoreCredit, mEdtUseCredit));
    }

    public StoreCredit bindStoreCredit() {
        float mAmount = mEdtUseCredit.getValueFloat();
        // The value is stored unchanged, so 12.5 stays 12.5, unlike the whole-number cast in the
        // reward point screen.
        mStoreCredit.setAmount(mAmount);
        return mStoreCredit;
    }
}
