/*
 * Checks that a site runs the platform with this app's REST extension, logs in, and verifies a
 * licence signature. doLogin is the entry point: it writes the shared static session fields in
 * POSDataAccessSession and loads the server configuration. It then stores the active-key result in
 * ConfigUtil. checkActiveKey and getPublicKey check that signature against the site's host name.
 */
package com.bribedor.app.pos.api.m2;

import android.util.Base64;

import com.bribedor.app.lib.connection.ConnectionException;
import com.bribedor.app.lib.connection.http.BribedorConnection.HttpAction;
import com.bribedor.app.lib.service.user.UserService;
import com.bribedor.app.util.ConfigUtil;

import org.json.JSONObject;

import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class POSUserService implements UserService {

    /**
     * True when the site answers as the platform with this app's extension.
     */
    @Override
    public boolean checkPlatform(String domainUrl, String userName, String password) throws Exception {
        Object platform;
        try {
            // The request is made with empty credentials. A connection failure means the site is
            // not the platform, not an error.
            platform = POSApi.call(domainUrl, "", "", HttpAction.GET, "platform", null);
        } catch (ConnectionException e) {
            return false;
        }
        // Any reply that isn't a JSON object, or whose extension field holds another name, also
        // gives false.
        return platform instanceof JSONObject
                && POSDataAccessSession.REST_EXTENSION_NAME.equals(((JSONObject) platform).optString("extension"));
    }

    /**
     * Opens a session, loads its configuration into ConfigUtil and checks the site's active key.
     */
    @Override
    public boolean doLogin(String domainUrl, String storeCode, String sessionId, String userName, String password)
            throws Exception {
        Object session;
        try {
            session = POSApi.call(domainUrl, userName, password, HttpAction.POST, "login", null);
        } catch (ConnectionException e) {
            // A failed login returns false and leaves the earlier session fields as they were.
            return false;
        }
        // The config and active-key requests that follow name no site or credentials of their own,
        // so they run only after these fields are set.
        POSDataAccessSession.REST_BASE_URL = domainUrl;
        POSDataAccessSession.REST_USER_NAME = userName;
        POSDataAccessSession.REST_SESSION_ID = ((JSONObject) session).getString("session_id");
        POSConfig.load(POSApi.callForObject(HttpAction.GET, "config", null));
        // A failed key check does not fail the login; its result is only stored.
        ConfigUtil.setCheckActiveKey(checkActiveKey(domainUrl));
        return true;
    }

    /**
     * The active key is the site's host signed with the extension's licence key (SHA256withRSA,
     * base64); it must verify against REST_PUBLIC_KEY.
     */
    private boolean checkActiveKey(String domainUrl) throws Exception {
        String activeKey;
        try {
            activeKey = POSApi.callForObject(HttpAction.GET, "active-key", null).optString("active_key");
        } catch (ConnectionException e) {
            // If the key can't be fetched, it counts as not valid.
            return false;
        }
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(getPublicKey());
            // Only the host name is signed, so the scheme, port and path of the domain URL don't
            // change the result.
            signature.update(new URL(domainUrl).getHost().getBytes("UTF-8"));
            return signature.verify(Base64.decode(activeKey, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            // A bad key, a signature that doesn't match, or an undecodable base64 string gives
            // false rather than an exception.
            return false;
        }
    }

    private static PublicKey getPublicKey() throws GeneralSecurityException {
        // Strips the PEM header and footer lines, leaving the base64 body of an X.509 public key
        // to decode.
        String pem = POSDataAccessSession.REST_PUBLIC_KEY
                .replace("-----BEGIN PUBLIC KEY-----", "")
                .replace("-----END PUBLIC KEY-----", "");
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(pem, Base64.DEFAULT)));
    }
}
