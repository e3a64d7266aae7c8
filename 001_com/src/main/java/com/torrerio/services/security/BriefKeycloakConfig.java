/*
 * Holds an on/off flag, a realm name and a base URI as plain mutable properties; enabled starts
 * false and both strings start null.
 */
package com.torrerio.services.security;

public class BriefKeycloakConfig {

	private boolean enabled;
	private String realm;
	private String baseUri;

	public boolean isEnable() {
		return enabled;
	}

	public void setEnable(boolean enable) {
		this.enabled = enable;
	}

	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	public String getBaseUri() {
		return baseUri;
	}

	public void setBaseUri(String baseUri) {
		this.baseUri = baseUri;
	}

}
