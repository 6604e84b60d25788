package com.bribedor.app.lib.connection;

/**
 * A connection or statement failed, or the server answered with an error.
 */
public class ConnectionException extends Exception {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
