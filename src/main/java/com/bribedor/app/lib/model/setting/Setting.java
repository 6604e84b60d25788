/*
 * Model contract for a setting with a read-write name and type string.
 */
package com.bribedor.app.lib.model.setting;

import com.bribedor.app.lib.model.Model;

public interface Setting extends Model {
    public void setName(String name);

    public String getName();

    public void setType(String type);

    public String getType();
}
