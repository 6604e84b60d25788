/*
 * Options of a product. For a grouped product the "grouped" array becomes child POSProduct models,
 * and the "attributes" array becomes POSChoice entries, each with a code, a label and a list of
 * value strings.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.catalog.ProductOption;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class POSProductOption extends POSModel implements ProductOption {

    public POSProductOption(JSONObject data) {
        super(data);
    }

    @Override
    public List<Product> getGroupedOptions() {
        // A missing or JSON-null "grouped" key gives null rather than an empty list, and
        // ProductDetailPanel uses that null to tell grouped products apart.
        return getString("grouped") == null ? null : getChildren("grouped", POSProduct.class);
    }

    @Override
    public List<Choice> getChoices() {
        return getChildren("attributes", POSChoice.class);
    }

    public static class POSChoice extends POSModel implements Choice {

        public POSChoice(JSONObject data) {
            super(data);
        }

        @Override
        public String getCode() {
            return getString("code");
        }

        @Override
        public String getLabel() {
            return getString("label");
        }

        @Override
        public List<String> getValues() {
            List<String> values = new ArrayList<>();
            // Reads through toJSON so cached nested models are written back before the values are
            // copied; each item is turned into text.
            JSONArray array = toJSON().optJSONArray("values");
            for (int i = 0; array != null && i < array.length(); i++) {
                values.add(array.optString(i));
            }
            return values;
        }
    }
}
