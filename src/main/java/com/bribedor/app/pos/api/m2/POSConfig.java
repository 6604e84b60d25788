/*
 * Holds the configuration that sign-in hands to load. Staff, stores and guest customer go into
 * ConfigUtil, the current currency is applied through setCurrentCurrency, and the plugin flags are
 * set. Currencies, tax classes, customer groups, countries and the maximum discount are kept in
 * static fields that POSConfigService reads. Each load replaces these collections with new
 * instances rather than clearing them.
 */
package com.bribedor.app.pos.api.m2;

import com.bribedor.app.lib.model.config.ConfigCountry;
import com.bribedor.app.lib.model.directory.Currency;
import com.bribedor.app.lib.model.store.Store;
import com.bribedor.app.pos.api.m2.model.POSChangeCurrency;
import com.bribedor.app.pos.api.m2.model.POSConfigCountry;
import com.bribedor.app.pos.api.m2.model.POSConfigTaxClass;
import com.bribedor.app.pos.api.m2.model.POSCurrency;
import com.bribedor.app.pos.api.m2.model.POSCustomer;
import com.bribedor.app.pos.api.m2.model.POSModel;
import com.bribedor.app.pos.api.m2.model.POSStaff;
import com.bribedor.app.pos.api.m2.model.POSStore;
import com.bribedor.app.util.ConfigUtil;
import com.bribedor.app.util.ListUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The configuration that sign-in reads from the server: what goes to ConfigUtil, and the lists that
 * the config service hands out on the UI thread.
 */
public class POSConfig {
    /**
     * Static and shared by every caller; load swaps in new instances, so a list handed out before
     * a reload keeps the old data.
     */
    private static List<Currency> sCurrencies = new ArrayList<>();
    private static List<POSConfigTaxClass> sTaxClasses = new ArrayList<>();
    private static Map<String, String> sCustomerGroups = new LinkedHashMap<>();
    private static Map<String, ConfigCountry> sCountries = new LinkedHashMap<>();
    private static float sMaximumDiscount;
    /**
     * Kept apart from ConfigUtil's staff so that a refused name change can restore the last
     * confirmed name.
     */
    private static String sStaffName;

    static void load(JSONObject config) {
        POSStaff staff = new POSStaff(config.optJSONObject("staff"));
        ConfigUtil.setStaff(staff);
        sStaffName = staff.getStaffName();

        List<Store> stores = new ArrayList<Store>(POSModel.createList(POSStore.class, config.optJSONArray("stores")));
        ConfigUtil.setListStore(stores);
        // With no stores in the answer, the current store and store id are left as they were.
        if (!ListUtil.isNullOrEmpty(stores)) {
            ConfigUtil.setStore(stores.get(0));
            ConfigUtil.setStoreId(stores.get(0).getID());
        }
        ConfigUtil.setCustomerGuest(new POSCustomer(config.optJSONObject("guest_customer")));

        sCurrencies = new ArrayList<Currency>(POSModel.createList(POSCurrency.class, config.optJSONArray("currencies")));
        setCurrentCurrency(new POSChangeCurrency(config));

        JSONObject plugins = config.optJSONObject("plugins");
        // A missing plugins object turns all three features off rather than throwing.
        ConfigUtil.setEnableGiftCard(plugins != null && plugins.optBoolean("gift_card"));
        ConfigUtil.setEnableRewardPoint(plugins != null && plugins.optBoolean("reward_point"));
        ConfigUtil.setEnableStoreCredit(plugins != null && plugins.optBoolean("store_credit"));

        sTaxClasses = POSModel.createList(POSConfigTaxClass.class, config.optJSONArray("tax_classes"));
        sCustomerGroups = new LinkedHashMap<>();
        JSONArray groups = config.optJSONArray("customer_groups");
        // A missing customer_groups array leaves the map empty. A later entry with the same id
        // overwrites the earlier name but keeps the earlier entry's position in the map.
        for (int i = 0; groups != null && i < groups.length(); i++) {
            sCustomerGroups.put(groups.optJSONObject(i).optString("id"), groups.optJSONObject(i).optString("name"));
        }
        sCountries = new LinkedHashMap<>();
        for (POSConfigCountry country : POSModel.createList(POSConfigCountry.class, config.optJSONArray("countries"))) {
            sCountries.put(country.getID(), country);
        }
        // Defaults to 0 when max_discount is absent or cannot be read as a number.
        sMaximumDiscount = (float) config.optDouble("max_discount", 0);
    }

    /**
     * The currency, its rate and its price format become the ones prices are shown in.
     */
    static void setCurrentCurrency(POSChangeCurrency changeCurrency) {
        POSCurrency currency = (POSCurrency) changeCurrency.getCurrency();
        ConfigUtil.setCurrentCurrency(currency);
        ConfigUtil.setCurrencyRate(currency.getRate());
        // The rate and price format are set together with the currency so that prices are
        // converted and formatted to match. This runs both from load and from
        // POSConfigService.changeCurrency.
        ConfigUtil.setConfigPriceFormat(changeCurrency.getPriceFormat());
    }

    static List<Currency> getCurrencies() {
        return sCurrencies;
    }

    static List<POSConfigTaxClass> getTaxClasses() {
        return sTaxClasses;
    }

    static Map<String, String> getCustomerGroups() {
        return sCustomerGroups;
    }

    static Map<String, ConfigCountry> getCountries() {
        return sCountries;
    }

    static float getMaximumDiscount() {
        return sMaximumDiscount;
    }

    /**
     * The staff's name as the server last confirmed it.
     */
    static String getStaffName() {
        return sStaffName;
    }

    static void setStaffName(String staffName) {
        sStaffName = staffName;
    }
}
