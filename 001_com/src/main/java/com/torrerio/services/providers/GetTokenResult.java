/*
 * Holds a token string together with its expiry value.
 */
package com.torrerio.services.providers;

public class GetTokenResult {
    public String token;
    public long expires;
}
