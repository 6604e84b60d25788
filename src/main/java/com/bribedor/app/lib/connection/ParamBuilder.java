package com.bribedor.app.lib.connection;

/**
 * Turns the object param of a statement into the request body.
 */
public interface ParamBuilder {

    String build(Object param) throws ConnectionException;
}
