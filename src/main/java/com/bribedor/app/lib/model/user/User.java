/*
 * User model contract with a read-write user name and password, plus read-only first name, last
 * name, email and hand phone number.
 */
package com.bribedor.app.lib.model.user;

import com.bribedor.app.lib.model.Model;

public interface User extends Model {

    String getUserName();

    void setUserName(String userName);

    String getPasswords();

    void setPasswords(String passwords);

    String getFirstName();

    String getLastName();

    String getEmail();

    String getHandPhoneNumber();
}
