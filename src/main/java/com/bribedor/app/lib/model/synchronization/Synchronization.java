/*
 * Marker interface that declares no members beyond those of Model.
 */
package com.bribedor.app.lib.model.synchronization;

import com.bribedor.app.lib.model.Model;

public interface Synchronization extends Model {

}
