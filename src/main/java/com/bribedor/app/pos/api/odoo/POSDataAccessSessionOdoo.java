/*
 * Declares the same static connection fields and format constants as the m2 session class. These
 * are separate statics, so assigning a value here leaves the m2 class's copy unchanged, and the
 * reverse holds too.
 */
package com.bribedor.app.pos.api.odoo;

import com.bribedor.app.lib.resourcemodel.DataAccessSession;

public class POSDataAccessSessionOdoo  implements DataAccessSession {
    /**
     * Starts null; nothing in this class assigns it.
     */
    public static String REST_SESSION_ID = null;
    public static String REST_BASE_URL = "shop.example";
    public static String REST_USER_NAME = "";
    public static String REST_PASSWORD = "";
    /**
     * Same key text as the m2 session class, but held in its own mutable field.
     */
    public static String REST_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJ8EDi+a0lilUChsDba33FrcHLZZZIMxT7XhyEP3J3llQXNJkflG+5GzBvFTd+B1pvpc45WOktNReyPDZ/OMNukCAwEAAQ==-----END PUBLIC KEY-----";
    public static String REST_EXTENSION_NAME = "retailer-pos";
    public static final String REST_TIMEFORMAT = "HH:mm:ss";
    public static final String REST_DATEFORMAT = "DD/MM/YYYY";
    public static final String REST_CURRENCY_SYMBOL = "$";
}
