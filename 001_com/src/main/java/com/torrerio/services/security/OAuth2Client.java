/*
 * OAuth2 provider contract: build the authorization redirect, trade a code for an access token,
 * then resolve the user id and profile with it.
 */
package com.torrerio.services.security;

import java.io.IOException;

public interface OAuth2Client {
	public String getRedirectURI(String callbackPath, String state, String clientId);

	public String getAccesstoken(String authorizationCode, String state, String callbackPath, String clientId) throws IOException;

	public String getUserID(String ak) throws IOException;

	public OAuthUserInfo getUserInfo(String ak, String openId, String clientId) throws IOException;

}
