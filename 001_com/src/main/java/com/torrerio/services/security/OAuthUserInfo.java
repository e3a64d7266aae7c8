/*
 * Plain public-field holder for a provider's nickname, figureurl and email.
 */
package com.torrerio.services.security;

public class OAuthUserInfo {
	public String nickName;
	public String figureurl;
	public String email;
}
