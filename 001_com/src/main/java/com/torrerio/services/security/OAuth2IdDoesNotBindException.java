/*
 * Checked exception declared by getInnerUserId; it adds no state or constructors.
 */
package com.torrerio.services.security;

/**
 * OAuth2帐号没有绑定到内部帐号异常
 * 
 */
public class OAuth2IdDoesNotBindException extends Exception {

	private static final long serialVersionUID = -3813859435828143920L;
}
