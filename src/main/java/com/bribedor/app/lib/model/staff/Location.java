/*
 * Model contract for a staff location with a write-only id and a read-write name and address.
 */
package com.bribedor.app.lib.model.staff;

import com.bribedor.app.lib.model.Model;

public interface Location extends Model {

    void setLocationId(String locationId);

    String getLocationName();

    void setLocationName(String locationName);

    String getLocationAddress();

    void setLocationAddress(String locationAddress);

}
