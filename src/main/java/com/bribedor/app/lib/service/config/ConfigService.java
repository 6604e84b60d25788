package com.bribedor.app.lib.service.config;

import com.bribedor.app.lib.model.config.ConfigCountry;
import com.bribedor.app.lib.model.config.ConfigTaxClass;
import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.lib.model.setting.ChangeCurrency;
import com.bribedor.app.lib.model.setting.Setting;
import com.bribedor.app.lib.model.staff.Staff;

import java.util.List;
import java.util.Map;

/**
 * Store configuration read at sign-in, and the staff's settings.
 */
public interface ConfigService {

    /**
     * The tax classes, led by one of the given id, name and type.
     */
    List<ConfigTaxClass> addDefaultTaxClass(String id, String name, String type);

    /**
     * Customer group names by id.
     */
    Map<String, String> getCustomerGroup() throws Exception;

    Map<String, ConfigCountry> getCountry() throws Exception;

    /**
     * Maximum discount in percent.
     */
    float getConfigMaximumDiscount() throws Exception;

    /**
     * One setting per entry of the map of titles by setting type.
     */
    List<Setting> getListSetting(Map<String, String> listTitleSetting);

    List<Currency> getCurrencies() throws Exception;

    ChangeCurrency changeCurrency(String currencyCode) throws Exception;

    Staff changeInformationStaff(Staff staff) throws Exception;
}
