/*
 * Shows an editable number of reward points to apply, taken from a RewardPoint passed in the
 * fragment arguments, and writes the edited number back when asked. onCreateView runs its setup
 * steps in a fixed order. Views are looked up first, then the RewardPoint is read and shown, then
 * the listener object is made. Only then are the text and switch handlers attached, since they
 * need both the RewardPoint and the listener. The caller reads the result through bindRewardPoint.
 */
package com.bribedor.app.pos.mobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.bribedor.app.lib.model.plugins.RewardPoint;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.CheckoutFragmentListener;
import com.bribedor.app.pos.mobile.listener.RewardPointFragmentListener;
import com.bribedor.app.pos.mobile.panel.CustomKeyBoardPanel;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.view.EditTextQuantity;

public class RewardPointFragment extends AbstractFragment {
    private EditTextQuantity mEdtUsePoint;
    private Switch mSwMaxPoints;
    private CustomKeyBoardPanel mCustomKeyBoardPanel;

    private RewardPointFragmentListener mRewardPointFragmentListener;

    /**
     * Read from the arguments; the same reference is handed to both handlers and returned by
     * bindRewardPoint.
     */
    private RewardPoint mRewardPoint;


    public static RewardPointFragment newInstance() {
        RewardPointFragment mRewardPointFragment = new RewardPointFragment();
        return mRewardPointFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_reward_point, container, false);
        initLayout(mRootView);
        initValueLayout();
        initListener();
        initControlLayout();
        return mRootView;
    }

    @Override
    protected void initLayout(View mRootView) {
        mEdtUsePoint = (EditTextQuantity) mRootView.findViewById(R.id.edt_use_point);
        mSwMaxPoints = (Switch) mRootView.findViewById(R.id.sw_max_points);
        mCustomKeyBoardPanel = (CustomKeyBoardPanel) mRootView.findViewById(R.id.custom_keyboard_panel);
    }

    @Override
    protected void initValueLayout() {
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            mRewardPoint = mBundle.getParcelable(CheckoutFragmentListener.REWARD_POINT_ARGUMENT);
        }

        // With no arguments, or arguments without a RewardPoint, mRewardPoint is still null and
        // this call throws, so the fragment must get its arguments before its view is created.
        float mAmount = mRewardPoint.getAmount();
        mEdtUsePoint.setText(ConfigUtil.formatNumber(mAmount));

        // The panel is given its target field before initValue is called on it.
        mCustomKeyBoardPanel.setEditTextQuantity(mEdtUsePoint);

        mCustomKeyBoardPanel.initValue();
    }

    @Override
    protected void initListener() {
        // Created once per fragment instance and reused if the view is built again; the context is
        // refreshed on every build.
        if (mRewardPointFragmentListener == null) {
            mRewardPointFragmentListener = new RewardPointFragmentListener();
        }
        mRewardPointFragmentListener.setContext(getActivity());
    }

    @Override
    protected void initControlLayout() {
        // Needs mRewardPoint and the listener, which is why this runs after initValueLayout and
        // initListener.
        mEdtUsePoint.addTextChangedListener(mRewardPointFragmentListener.getOnUsePointChange(mRewardPoint, mEdtUsePoint));
        mSwMaxPoints.setOnCheckedChangeListener(mRewardPointFragmentListener.getOnCheckMaxPoints(mRewardPoint, mEdtUsePoint));
    }

    public RewardPoint bindRewardPoint() {
        float mAmount = mEdtUsePoint.getValueFloat();
        // The cast drops the fraction toward zero: a field value of 12.9 stores 12.
        mRewardPoint.setAmount((int) mAmount);
        return mRewardPoint;
    }
}
