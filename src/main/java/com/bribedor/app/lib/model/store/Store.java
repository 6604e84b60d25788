/*
 * Read-only store model; every field, even sort order and active flag, is a String.
 */
package com.bribedor.app.lib.model.store;

import com.bribedor.app.lib.model.Model;

public interface Store extends Model {

    String getWebsiteId();

    String getCode();

    String getName();

    String getGroupId();

    String getSortOrder();

    String getIsActive();
}
