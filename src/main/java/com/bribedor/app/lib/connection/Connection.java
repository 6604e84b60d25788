/*
 * Lifecycle of a connection: open it, check its state, create statements from it, then close it.
 */
package com.bribedor.app.lib.connection;

public interface Connection {
    void open() throws ConnectionException;
    boolean isOpenned()throws ConnectionException;
    boolean isClosed()throws ConnectionException;
    void close();
    Statement createStatement() throws ConnectionException;
}
