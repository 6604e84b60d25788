package com.paypal.merchant.sdk;

import com.paypal.merchant.sdk.internal.CardReaderManagerImpl;
import com.paypal.merchant.sdk.internal.MerchantManagerImpl;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.internal.TransactionManagerImpl;
import com.paypal.merchant.sdk.internal.service.AllServers;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's entry point: hands out the managers. SDKCore.init must have run first.
 */
public final class PayPalHereSDK {

    public static final String Sandbox = AllServers.kSandboxService;
    public static final String Live = AllServers.kLiveService;

    /**
     * Told when the access token is rejected and cannot be refreshed, so the app can get a new
     * one and set it with SDKCore.setCredentials.
     */
    public interface AuthenticationListener {
        void onInvalidToken();
    }

    private static final CopyOnWriteArrayList<AuthenticationListener> sAuthenticationListeners =
            new CopyOnWriteArrayList<AuthenticationListener>();
    private static String sReferrerCode;

    private PayPalHereSDK() {
    }

    public static MerchantManager getMerchantManager() {
        return MerchantManagerImpl.getInstance();
    }

    public static TransactionManager getTransactionManager() {
        return TransactionManagerImpl.getInstance();
    }

    public static CardReaderManager getCardReaderManager() {
        return CardReaderManagerImpl.getInstance();
    }

    public static String getVersionInfo() {
        return SDKCore.getVersionString();
    }

    /**
     * @return the partner code that new invoices carry, or null when none was set
     */
    public static String getReferrerCode() {
        return sReferrerCode;
    }

    public static void setReferrerCode(String referrerCode) {
        sReferrerCode = referrerCode;
    }

    public static void registerAuthenticationListener(AuthenticationListener listener) {
        sAuthenticationListeners.addIfAbsent(listener);
    }

    public static void unregisterAuthenticationListener(AuthenticationListener listener) {
        sAuthenticationListeners.remove(listener);
    }

    public static void notifyAuthenticationListeners() {
        for (AuthenticationListener listener : sAuthenticationListeners) {
            listener.onInvalidToken();
        }
    }
}
