/*
 * Write-only region contract, whose id is an int although CustomerAddress.setRegionID takes text.
 */
package com.bribedor.app.lib.model.directory;

import com.bribedor.app.lib.model.Model;

/**
 * Region of an address.
 */
public interface Region extends Model {

    void setRegionID(int regionID);

    void setRegionName(String regionName);

    void setRegionCode(String regionCode);
}
