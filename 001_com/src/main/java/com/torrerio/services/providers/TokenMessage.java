/*
 * Carries a single token string in one public mutable field.
 */
package com.torrerio.services.providers;

public class TokenMessage {
	/**
	 * 令牌标识
	 */
	public String token;
}
