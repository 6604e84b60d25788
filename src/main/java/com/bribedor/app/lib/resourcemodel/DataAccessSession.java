package com.bribedor.app.lib.resourcemodel;

/**
 * Marker for a platform's session settings (base URL, credentials, session id).
 */
public interface DataAccessSession {
}
