package com.torrerio.services.security;

/**
 * Keycloak 单点登录的完整配置：在 BriefKeycloakConfig（是否启用、realm、服务地址）之外，还有客户端标识、
 * 密钥、角色属性名、允许的时钟偏差（秒）和登出地址。
 */
public class KeycloakConfig extends BriefKeycloakConfig {

	/**
	 * These fields are null until set. updateKeycloakConfig refuses an enabled config whose
	 * clientId, secret or roleAttribute is blank.
	 */
	private String clientId;
	private String secret;
	private String roleAttribute;
	/**
	 * Seconds. An unset value is 0.
	 */
	private int maxClockSkew;
	private String logoutUrl;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getRoleAttribute() {
		return roleAttribute;
	}

	public void setRoleAttribute(String roleAttribute) {
		this.roleAttribute = roleAttribute;
	}

	public int getMaxClockSkew() {
		return maxClockSkew;
	}

	public void setMaxClockSkew(int maxClockSkew) {
		this.maxClockSkew = maxClockSkew;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}

}
