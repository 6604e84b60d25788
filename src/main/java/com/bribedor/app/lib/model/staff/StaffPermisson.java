/*
 * Read-only model contract giving a staff member's permission strings, pin, display name and role.
 */
package com.bribedor.app.lib.model.staff;

import com.bribedor.app.lib.model.Model;

import java.util.List;

public interface StaffPermisson extends Model {

    List<String> getPermisson();

    String getPin();

    String getDisplayName();

    String getRole();
}
