/*
 * A country from the configuration, whose regions array is turned into a map from region id to
 * region model.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.config.ConfigCountry;
import com.bribedor.app.lib.model.config.ConfigRegion;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class POSConfigCountry extends POSModel implements ConfigCountry {

    public POSConfigCountry(JSONObject data) {
        super(data);
    }

    /**
     * The regions by id, in the order the server gave them.
     */
    @Override
    public Map<String, ConfigRegion> getRegions() {
        // LinkedHashMap keeps the array order. If two regions share an id, the later one replaces
        // the value but keeps the first one's place.
        Map<String, ConfigRegion> regions = new LinkedHashMap<>();
        for (Object region : getChildren("regions", POSConfigRegion.class)) {
            regions.put(((ConfigRegion) region).getID(), (ConfigRegion) region);
        }
        return regions;
    }
}
