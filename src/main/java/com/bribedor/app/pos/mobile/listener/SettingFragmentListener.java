/*
 * Builds the settings menu and routes taps on it. Titles for four fixed type keys are added to the
 * controller's map, the controller turns the map into Setting objects, and the panel shows them.
 * getOnClickSetting later matches a Setting's type against the same keys. The controller and panel
 * setters register this instance on both objects, so both must be set before createListSetting.
 */
package com.bribedor.app.pos.mobile.listener;

import android.view.View;

import com.bribedor.app.lib.listener.AbstractListener;
import com.bribedor.app.lib.model.setting.Setting;
import com.bribedor.app.pos.mobile.R;
import com.bribedor.app.pos.mobile.controller.SettingController;
import com.bribedor.app.pos.mobile.fragment.CurrencyFragment;
import com.bribedor.app.pos.mobile.fragment.MyAccountFragment;
import com.bribedor.app.pos.mobile.manager.BribedorManager;
import com.bribedor.app.pos.mobile.panel.SettingListPanel;

import java.util.List;
import java.util.Map;

public class SettingFragmentListener extends AbstractListener {
    private SettingController mSettingController;
    private SettingListPanel mSettingListPanel;

    /**
     * These strings are both the map keys for the titles and the values that getOnClickSetting
     * compares with Setting.getType.
     */
    private final String SETTING_TYPE_ACCOUNT = "0";
    private final String SETTING_TYPE_PRINT = "1";
    private final String SETTING_TYPE_CURRENCY = "2";
    private final String SETTING_TYPE_STORE = "3";

    public void setSettingController(SettingController mSettingController) {
        this.mSettingController = mSettingController;
        this.mSettingController.setListener(this);
    }

    public void setSettingListPanel(SettingListPanel mSettingListPanel) {
        this.mSettingListPanel = mSettingListPanel;
        this.mSettingListPanel.setSettingFragmentListener(this);
    }

    public void createListSetting() {
        // put overwrites any titles the controller's map already holds for these four keys.
        Map<String, String> mListTitleSetting = mSettingController.getListTitleSetting();
        mListTitleSetting.put(SETTING_TYPE_ACCOUNT, mContext.getString(R.string.my_account));
        mListTitleSetting.put(SETTING_TYPE_PRINT, mContext.getString(R.string.print));
        mListTitleSetting.put(SETTING_TYPE_CURRENCY, mContext.getString(R.string.currency));
        mListTitleSetting.put(SETTING_TYPE_STORE, mContext.getString(R.string.store));
        List<Setting> mListSetting = mSettingController.getListSetting(mListTitleSetting);
        updateListSettingToPanel(mListSetting);
    }

    private void updateListSettingToPanel(List<Setting> mListSetting) {
        mSettingListPanel.bindList(mListSetting);
    }

    public View.OnClickListener getOnClickToolbarBack() {
        View.OnClickListener onClickToolbarBack = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BribedorManager.getIntance().popBackStack();
            }
        };
        return onClickToolbarBack;
    }

    /**
     * Account and currency push a new fragment onto the back stack on every tap. Print, store and
     * any unmatched type do nothing. A null type throws NullPointerException at the String switch.
     */
    public void getOnClickSetting(Setting mSetting) {
        String mSettingType = mSetting.getType();
        switch (mSettingType) {
            case SETTING_TYPE_ACCOUNT:
                MyAccountFragment mMyAccountFragment = MyAccountFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(mMyAccountFragment);
                break;
            case SETTING_TYPE_PRINT:

                break;
            case SETTING_TYPE_CURRENCY:
                CurrencyFragment mCurrencyFragment = CurrencyFragment.newInstance();
                BribedorManager.getIntance().addNextFragment(mCurrencyFragment);
                break;
            case SETTING_TYPE_STORE:

                break;
        }
    }
}
