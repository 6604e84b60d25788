/*
 * Model contract for a staff member's account form: a write-only id, a name, current, new and
 * confirmation password fields, an error message, an assigned Location, and a boolean result flag
 * read through getResponeType.
 */
package com.bribedor.app.lib.model.staff;

import com.bribedor.app.lib.model.Model;

public interface Staff extends Model {

    void setStaffId(String staffId);

    String getStaffName();

    void setStaffName(String staffName);

    String getCurrentPassword();

    void setCurrentPassword(String currentPassword);

    String getNewPassword();

    void setNewPassword(String newPassword);

    String getConfirmPassword();

    void setConfirmPassword(String confirmPassword);

    String getErrorMessage();

    void setErrorMessage(String errorMessage);

    Location getStaffLocation();

    void setStaffLocation(Location staffLocation);

    boolean getResponeType();

    void setResponeType(boolean success);

}
