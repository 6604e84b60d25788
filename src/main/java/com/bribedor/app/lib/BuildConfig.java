package com.bribedor.app.lib;

/**
 * Automatic generated settings for BuildConfig
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bribedor.app.lib";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";

    public static final String DEFAULT_REST_BASE_URL = "pos-demo.example";
    public static final String DEFAULT_REST_EXTENSION_NAME = "retailer-pos";
    public static final String DEFAULT_REST_USER_NAME = "";
    public static final String DEFAULT_REST_PASSWORD = "";
    public static final String DEFAULT_REST_PUBLIC_KEY = "-----BEGIN PUBLIC KEY-----MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJ8EDi+a0lilUChsDba33FrcHLZZZIMxT7XhyEP3J3llQXNJkflG+5GzBvFTd+B1pvpc45WOktNReyPDZ/OMNukCAwEAAQ==-----END PUBLIC KEY-----";
    public static final String DEFAULT_REST_STORE_PATH = "/rest/default/";
    public static final String DEFAULT_REST_BASE_PAGE = "";
}
