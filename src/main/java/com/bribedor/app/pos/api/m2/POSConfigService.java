/*
 * Answers the app's configuration queries from the lists POSConfig loaded at sign-in. It sends the
 * two settings that change on the server, currency and staff details, and applies each answer
 * locally. The setting and tax-class lists are built fresh on each call.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.connection.ConnectionException;
import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.lib.model.config.ConfigCountry;
import com.bribedor.app.lib.model.config.ConfigTaxClass;
import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.lib.model.setting.ChangeCurrency;
import com.bribedor.app.lib.model.setting.Setting;
import com.bribedor.app.lib.model.staff.Staff;
import com.bribedor.app.lib.service.config.ConfigService;
import com.bribedor.app.pos.api.m2.model.POSChangeCurrency;
import com.bribedor.app.pos.api.m2.model.POSConfigTaxClass;
import com.bribedor.app.pos.api.m2.model.POSModel;
import com.bribedor.app.pos.api.m2.model.POSSetting;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class POSConfigService implements ConfigService {

    @Override
    public List<ConfigTaxClass> addDefaultTaxClass(String id, String name, String type) {
        // Returns a new list that starts with a made-up class carrying the given id, name and
        // type, followed by the loaded classes of the same type in load order. For example, type
        // "customer" with loaded classes of types customer, product and customer gives three
        // entries.
        List<ConfigTaxClass> taxClasses = new ArrayList<>();
        POSConfigTaxClass defaultClass = new POSConfigTaxClass(null);
        defaultClass.setID(id);
        defaultClass.update(POSJson.object("name", name, "type", type));
        taxClasses.add(defaultClass);
        for (POSConfigTaxClass taxClass : POSConfig.getTaxClasses()) {
            if (type.equals(taxClass.getType())) {
                taxClasses.add(taxClass);
            }
        }
        return taxClasses;
    }

    @Override
    public Map<String, String> getCustomerGroup() {
        return POSConfig.getCustomerGroups();
    }

    @Override
    public Map<String, ConfigCountry> getCountry() {
        return POSConfig.getCountries();
    }

    @Override
    public float getConfigMaximumDiscount() {
        return POSConfig.getMaximumDiscount();
    }

    /**
     * The settings in the order of their types.
     */
    @Override
    public List<Setting> getListSetting(Map<String, String> listTitleSetting) {
        List<Setting> settings = new ArrayList<>();
        // Copying into a TreeMap sorts by key, so setting types come out in string order whatever
        // order the caller's map had; for example, keys "2", "1" and "10" yield 1, 10, 2.
        for (Map.Entry<String, String> title : new TreeMap<>(listTitleSetting).entrySet()) {
            POSSetting setting = new POSSetting(null);
            setting.setType(title.getKey());
            setting.setName(title.getValue());
            settings.add(setting);
        }
        return settings;
    }

    @Override
    public List<Currency> getCurrencies() {
        return POSConfig.getCurrencies();
    }

    @Override
    public ChangeCurrency changeCurrency(String currencyCode) throws Exception {
        POSChangeCurrency changeCurrency = new POSChangeCurrency(
                POSApi.callForObject(HttpAction.PUT, "currency", POSJson.object("code", currencyCode)));
        // Applied only after the server accepts the code; a failed call throws before the local
        // currency changes.
        POSConfig.setCurrentCurrency(changeCurrency);
        return changeCurrency;
    }

    /**
     * Saves the staff's name and, when given, new password; a refusal (e.g. a wrong current
     * password) comes back as the staff's error message, its name as it was.
     */
    @Override
    public Staff changeInformationStaff(Staff staff) throws Exception {
        JSONObject change = POSJson.object("name", staff.getStaffName(),
                "current_password", staff.getCurrentPassword(), "new_password", staff.getNewPassword());
        try {
            JSONObject answer = POSApi.callForObject(HttpAction.PUT, "staff", change);
            ((POSModel) staff).update(answer.getJSONObject("staff"));
            POSConfig.setStaffName(staff.getStaffName());
            staff.setResponeType(true);
            staff.setErrorMessage(answer.optString("message"));
        } catch (ConnectionException e) {
            // Restores the last name the server confirmed, replacing the name the caller had put
            // on the staff object.
            staff.setStaffName(POSConfig.getStaffName());
            staff.setResponeType(false);
            staff.setErrorMessage(e.getMessage());
        }
        return staff;
    }
}
