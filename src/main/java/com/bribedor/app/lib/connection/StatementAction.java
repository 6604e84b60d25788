/*
 * Empty marker type passed to Statement.setAction to say what a statement runs.
 */
package com.bribedor.app.lib.connection;

public interface StatementAction {

}
