/*
 * Builds the settings list from the config service, passing it a caller-supplied map of setting
 * titles.
 */
package com.bribedor.app.pos.mobile.controller;

import com.bribedor.app.lib.controller.AbstractChildListController;
import com.bribedor.app.lib.model.setting.Setting;
import com.bribedor.app.lib.service.config.ConfigService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingController extends AbstractChildListController {
    private ConfigService mConfigService;
    private Map<String, String> mListTitleSetting;

    @Override
    public void setConfigService(ConfigService configservice) {
        mConfigService = configservice;
    }

    public void createListTitlteSetting() {
        // Each call replaces the map with a new empty one, dropping earlier titles.
        mListTitleSetting = new HashMap<>();
    }

    public Map<String, String> getListTitleSetting() {
        return mListTitleSetting;
    }

    public List<Setting> getListSetting(Map<String, String> mListTitleSetting) {
        // Uses the map passed in, not the mListTitleSetting field.
        List<Setting> mListSetting = mConfigService.getListSetting(mListTitleSetting);
        return mListSetting;
    }
}
