/*
 * Lists the possible outcomes of a username and password authentication attempt.
 */
package com.torrerio.services.security;

public enum AuthenticateUsernamePasswordResultType {
    VALIED, INVALID, DOEST_NOT_EXIST, EXTENDED, LOCKED, EXPIRED
}
