package com.bribedor.app.pos.mobile.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bribedor.app.lib.model.setting.Setting;
import com.bribedor.app.lib.view.AbstractSimpleRecycleView;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.listener.SettingFragmentListener;
import com.bribedor.app.view.BribedorTextView;

/**
 * Setting List Panel Class
 */
public class SettingListPanel extends AbstractSimpleRecycleView<Setting> {

    // define setting type
    private final String SETTING_TYPE_ACCOUNT = "0";
    /**
     * Compared with Setting.getType() as strings. Because these final fields hold literals, they
     * are constant variables and can serve as case labels.
     */
    private final String SETTING_TYPE_PRINT = "1";
    private final String SETTING_TYPE_CURRENCY = "2";
    private final String SETTING_TYPE_STORE = "3";

    // Action Listener for Setting Fragment
    private SettingFragmentListener mSettingFragmentListener;

    // Image Setting Icon
    private ImageView mImSettingIcon;
    // Textview Setting Name
    private BribedorTextView mTvSettingName;

    public SettingListPanel(Context context) {
        super(context);
    }

    public SettingListPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingListPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Setting Action Listener Setter
     *
     * @param settingFragmentListener SettingFragmentListener
     */
    public void setSettingFragmentListener(SettingFragmentListener settingFragmentListener) {
        // Must be set before any row is clicked; onClickItem calls it without a null check.
        this.mSettingFragmentListener = settingFragmentListener;
    }

    /**
     * bind Item
     *
     * @param view     View
     * @param item     item
     * @param position int
     */
    @Override
    protected void bindItem(View view, Setting item, int position) {
        // Shared fields are re-pointed at this row's views first, then filled, so the order
        // matters.
        initLayout(view);
        initValueLayout(item, position);
    }

    /**
     * onClickItem
     *
     * @param view     View
     * @param item     item
     * @param position int
     */
    @Override
    protected void onClickItem(View view, Setting item, int position) {
        // The click is forwarded to the fragment listener; this panel does no navigation itself.
        mSettingFragmentListener.getOnClickSetting(item);
    }

    /**
     * init layout
     *
     * @param view view
     */
    private void initLayout(View view) {
        mImSettingIcon = (ImageView) view.findViewById(R.id.im_setting_icon);
        mTvSettingName = (BribedorTextView) view.findViewById(R.id.tv_setting_name);
    }

    /**
     * init value layout
     *
     * @param mSetting Setting
     * @param position int
     */
    private void initValueLayout(Setting mSetting, int position) {

        // display setting name
        String mSettingName = mSetting.getName();
        mTvSettingName.setText(mSettingName);

        // display setting icon
        String mSettingType = mSetting.getType();
        // A null type throws NullPointerException in this String switch. Types without a case
        // leave the icon as it already was.
        switch (mSettingType) {
            case SETTING_TYPE_ACCOUNT:
                mImSettingIcon.setImageResource(R.drawable.setting_ic_account);
                break;
            case SETTING_TYPE_PRINT:
                mImSettingIcon.setImageResource(R.drawable.setting_ic_print);
                break;
            case SETTING_TYPE_CURRENCY:
                mImSettingIcon.setImageResource(R.drawable.setting_ic_currency);
                break;
        }
    }
}
