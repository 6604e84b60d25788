/*
 * Tax rule marker interface that declares no members beyond those of Model.
 */
package com.bribedor.app.lib.model.tax;

import com.bribedor.app.lib.model.Model;

public interface Rule extends Model {
}
