package com.bribedor.app.lib.connection;

import com.bribedor.app.lib.connection.http.BribedorConnection;
import com.bribedor.app.lib.context.BribedorContext;

public class ConnectionFactory {
    /**
     * This delegates to BribedorConnection.getConnection and passes only the URL and credentials.
     */
    public static Connection generateConnection(BribedorContext mageCtx, String pstrURL, String pstrUserName, String pstrPassword){
        return BribedorConnection.getConnection(pstrURL, pstrUserName, pstrPassword);
    }
}
