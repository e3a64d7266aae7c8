/*
 * Pairs a token string with a long expiration time. The only constructor takes both values, so
 * there is no no-argument constructor, and the getters and setters expose the two fields.
 */
package com.torrerio.services.rest.management;

public class TokenResult {
    private String token;
    private long expirationTime;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public TokenResult(String token, long expirationTime) {
        this.token = token;
        this.expirationTime = expirationTime;
    }	

}
