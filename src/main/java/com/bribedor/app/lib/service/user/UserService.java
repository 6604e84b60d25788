package com.bribedor.app.lib.service.user;

/**
 * Sign-in of the staff.
 */
public interface UserService {

    /**
     * Whether the site at the URL runs the platform this app talks to.
     */
    boolean checkPlatform(String domainUrl, String userName, String password) throws Exception;

    /**
     * Signs in and fills the session state (ConfigUtil); false for wrong credentials.
     */
    boolean doLogin(String domainUrl, String storeCode, String sessionId, String userName, String password)
            throws Exception;
}
