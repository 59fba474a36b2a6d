/*
 * Holds the account fields parsed from a server answer. PassportManager reads the uid, account
 * type and session token here to save the login.
 */
package com.lormebex.sdk.bean;

/**
 * The logged-in user, as the server's "data" gives it.
 */
public class GumpUser {
    private String uid;
    private int accountType;
    private SessionKey sessionKey;

    public static class SessionKey {
        private String token;

        public String getToken() {
            return token;
        }
    }

    public String getUid() {
        return uid;
    }

    public int getAccountType() {
        return accountType;
    }

    public SessionKey getSessionKey() {
        return sessionKey;
    }
}
