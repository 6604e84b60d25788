/*
 * Staff account backed by server JSON, used both for the staff's own data and for password change
 * requests and their answers. The password fields, the error text under "message" and the result
 * flag under "success" are plain keys. The location is a nested child that is either read from the
 * JSON or set directly.
 */
package com.bribedor.app.pos.api.m2.model;

import com.bribedor.app.lib.model.staff.Location;
import com.bribedor.app.lib.model.staff.Staff;

import org.json.JSONObject;

public class POSStaff extends POSModel implements Staff {

    public POSStaff(JSONObject data) {
        super(data);
    }

    @Override
    public void setStaffId(String staffId) {
        setID(staffId);
    }

    @Override
    public String getStaffName() {
        return getString("name");
    }

    @Override
    public void setStaffName(String staffName) {
        put("name", staffName);
    }

    @Override
    public String getCurrentPassword() {
        return getString("current_password");
    }

    @Override
    public void setCurrentPassword(String currentPassword) {
        put("current_password", currentPassword);
    }

    @Override
    public String getNewPassword() {
        return getString("new_password");
    }

    @Override
    public void setNewPassword(String newPassword) {
        put("new_password", newPassword);
    }

    @Override
    public String getConfirmPassword() {
        return getString("confirm_password");
    }

    @Override
    public void setConfirmPassword(String confirmPassword) {
        put("confirm_password", confirmPassword);
    }

    @Override
    public String getErrorMessage() {
        return getString("message");
    }

    @Override
    public void setErrorMessage(String errorMessage) {
        put("message", errorMessage);
    }

    @Override
    public Location getStaffLocation() {
        // Built from the "location" object on the first call; after setStaffLocation it returns
        // the object that was set.
        return getChild("location", POSLocation.class);
    }

    @Override
    public void setStaffLocation(Location staffLocation) {
        // Only cached here; toJSON writes a POSLocation back under "location".
        setChild("location", staffLocation);
    }

    @Override
    public boolean getResponeType() {
        return getBoolean("success");
    }

    @Override
    public void setResponeType(boolean success) {
        put("success", success);
    }
}
