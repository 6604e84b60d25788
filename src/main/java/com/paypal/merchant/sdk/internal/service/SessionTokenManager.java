/*
 * Holds the current session token in static state, where "" means unset and "expired" marks an
 * expired token. It also keeps an in-memory history of accepted tokens and recorded logins. Tokens
 * come either from a string or from the first SessionToken element of an XML document, and null or
 * empty values are logged and ignored. changeSessionToken lets a caller switch back to an earlier
 * token by its history index.
 */
package com.paypal.merchant.sdk.internal.service;

import com.paypal.merchant.sdk.internal.util.Logging;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class SessionTokenManager {
	private static final String LOG_TAG = SessionTokenManager.class.getSimpleName();
    private static String m_session_token = "";

    private static class SessionTokenHistory {
		public enum TypeSessionTokenHistory {Login, SessionToken}; 
		public TypeSessionTokenHistory tokenType;
		public String tokenValue; 
		public long tokenTime; 
		
		public SessionTokenHistory(TypeSessionTokenHistory tokenType, String tokenValue) {
			this.tokenType = tokenType;
			this.tokenValue = tokenValue;
			this.tokenTime = System.currentTimeMillis();
		}
		
		/**
		 * Counts whole seconds since the entry was created, truncated: an entry made 2500 ms ago
		 * gives "2 sec ago".
		 */
		public String getTime() {
			long curTime = System.currentTimeMillis();
			long dt = curTime - tokenTime;
			return Long.toString(dt/1000) + " sec ago";
		}
    }

	
	/**
	 * Grows by one entry for each accepted token or recorded login. Nothing here removes entries,
	 * so indexes into the list stay stable.
	 */
	private static List<SessionTokenHistory> sessionTokenHistory = new ArrayList<SessionTokenHistory>();

    private SessionTokenManager() {
    }

	public static String getSessionToken() { return m_session_token; }

    public static void setSessionToken(String token) {
        setToken(token);
    }

    public static boolean isUnset() {
    	return m_session_token.equals("");
    }
    
    public static boolean isExpired() {
    	return m_session_token.equals("expired");
    }

    public static void setExpired() {
    	// Neither this nor clear adds a history entry.
    	m_session_token = "expired";
    }

    public static void clear() {
    	m_session_token = "";
    }
    
    public static void setSessionToken(Document doc) {
        Node node = doc.getElementsByTagName("SessionToken").item(0);
        Node child = node == null ? null : node.getChildNodes().item(0);
        // A missing element or an element with no child yields null, which setToken ignores, so
        // the current token stays in place.
        String token = child == null ? null : child.getNodeValue();
        setToken(token);
    }

    private static void setToken(String token) {

        if(token == null || token.length() == 0) {
            Logging.e(LOG_TAG, "Attempt to set session token to null or empty, ignored.");
        } else {
            m_session_token = token;
            sessionTokenHistory.add( new SessionTokenHistory(SessionTokenHistory.TypeSessionTokenHistory.SessionToken, token));
        }
    }
    
    public static void addLoginToHistory( String login) {
    	sessionTokenHistory.add( new SessionTokenHistory(SessionTokenHistory.TypeSessionTokenHistory.Login, login));
    }
    
    /**
     * A negative index clears the token and returns true. The index of a Login entry returns false
     * and changes nothing. An index past the end throws IndexOutOfBoundsException from List.get.
     */
    public static boolean changeSessionToken(int selectedIndex) {
    	boolean result = true;
    	if( selectedIndex < 0) {
    		m_session_token = "";
    	}
    	else if( sessionTokenHistory.get(selectedIndex).tokenType != SessionTokenHistory.TypeSessionTokenHistory.SessionToken) {
    		result = false;
    	}
    	else {
        	m_session_token = sessionTokenHistory.get(selectedIndex).tokenValue;
    	}
    	
    	return result;
    }

}
