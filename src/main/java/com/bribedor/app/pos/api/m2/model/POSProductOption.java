package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.catalog.Product;
import com.bribedor.app.lib.model.catalog.ProductOption;

import java.util.List;

import org.json.JSONObject;

public class POSProductOption extends POSModel implements ProductOption {

    public POSProductOption(JSONObject data) {
        super(data);
    }

    @Override
    public List<Product> getGroupedOptions() {
        return getString("grouped") == null ? null : getChildren("grouped", POSProduct.class);
    }
}
