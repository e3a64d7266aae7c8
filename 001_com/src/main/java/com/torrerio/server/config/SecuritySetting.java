/*
 * Holds the server's security configuration as public fields, with a copy, value equality and a
 * readable string form. copy() delegates to the copy constructor. equals and hashCode cover all
 * ten fields and compare the rules and tokens arrays element by element, so two distinct objects
 * with matching field values are equal.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Security switch, the key used to sign and verify tokens, the security information storage,
 * password protection, JSON Web Token, session settings and the access rules. Copies are flat,
 * with every field copied as it is.
 */
public class SecuritySetting {

	/**
	 * 是否启用安全，默认是true，表示启用。
	 */
	public boolean isSecurityEnabled = true;

	/**
	 * token 签名和验证使用的key
	 */
	public String tokenKey;

	/**
	 * 是否禁用登录时的“记住我”
	 */
	public boolean disableRememberMe;

	/**
	 * 是否将安全信息缓存到内存中，默认是true
	 */
	public boolean cacheInfoToMemory = true;

	/**
	 * 用户、角色和权限信息的存储设置
	 */
	public SecurityInfoStorageSetting storageSetting;

	/**
	 * 密码保护设置
	 */
	public PasswordProtectedSetting passwordProtectedSetting = PasswordProtectedSetting.createDefault();

	/**
	 * JSON Web Token 设置
	 */
	public JsonWebTokenSetting jsonWebTokenSetting;

	/**
	 * 会话设置
	 */
	public SessionSetting sessionSetting = new BuildInSessionSetting();

	/**
	 * 访问规则
	 */
	public SecurityRule[] rules;

	/**
	 * 访问服务的 Token，每个 Token 以 ruleId 指向一条访问规则
	 */
	public SecurityToken[] tokens;

	/**
	 * Keeps the field defaults: security on, memory caching on, default password protection and a
	 * built-in session setting. tokenKey, storageSetting, jsonWebTokenSetting, rules and tokens
	 * start null.
	 */
	public SecuritySetting() {
	}

	public SecuritySetting copy() {
		return new SecuritySetting(this);
	}

	/**
	 * A null source throws IllegalArgumentException. Nested objects and arrays are shared, so
	 * setting copy.rules[0] also changes the original's rules[0], while assigning a new array to
	 * copy.rules does not.
	 */
	public SecuritySetting(SecuritySetting other) {
		if (other == null) {
			throw new IllegalArgumentException();
		}

		this.isSecurityEnabled = other.isSecurityEnabled;
		this.tokenKey = other.tokenKey;
		this.disableRememberMe = other.disableRememberMe;
		this.cacheInfoToMemory = other.cacheInfoToMemory;
		this.storageSetting = other.storageSetting;
		this.passwordProtectedSetting = other.passwordProtectedSetting;
		this.jsonWebTokenSetting = other.jsonWebTokenSetting;
		this.sessionSetting = other.sessionSetting;
		this.rules = other.rules;
		this.tokens = other.tokens;
	}

	@Override
	public boolean equals(Object obj) {
		return obj == this || superEquals(obj) && fieldsEqual(obj);
	}

	private boolean superEquals(Object obj) {
		// SecuritySetting extends Object directly, so the first test is always true and
		// super.equals, which compares identity, is never reached.
		return SecuritySetting.class.getSuperclass().equals(Object.class) || super.equals(obj);
	}

	private boolean fieldsEqual(Object o) {

		// instanceof is false for null, so equals(null) returns false; subclass instances pass
		// this check.
		if (!(o instanceof SecuritySetting)) {
			return false;
		}
		SecuritySetting that = (SecuritySetting) o;
		EqualsBuilder builder = new EqualsBuilder();
		builder.append(this.isSecurityEnabled, that.isSecurityEnabled);		
		builder.append(this.tokenKey, that.tokenKey);
		builder.append(this.disableRememberMe, that.disableRememberMe);
		builder.append(this.cacheInfoToMemory, that.cacheInfoToMemory);
		builder.append(this.storageSetting, that.storageSetting);
		builder.append(this.passwordProtectedSetting, that.passwordProtectedSetting);
		builder.append(this.jsonWebTokenSetting, that.jsonWebTokenSetting);
		builder.append(this.sessionSetting, that.sessionSetting);
		// EqualsBuilder compares arrays element by element, not by reference.
		builder.append(this.rules, that.rules);
		builder.append(this.tokens, that.tokens);
		return builder.isEquals(); 
	}

	@Override
	public int hashCode() {
		// Both seeds are odd, as HashCodeBuilder requires. append walks arrays element-wise, which
		// keeps hashCode consistent with equals.
		HashCodeBuilder builder = new HashCodeBuilder(1185, 1187);
		builder.append(this.isSecurityEnabled);
		builder.append(this.tokenKey);
		builder.append(this.disableRememberMe);
		builder.append(this.cacheInfoToMemory);
		builder.append(this.storageSetting);
		builder.append(this.passwordProtectedSetting);
		builder.append(this.jsonWebTokenSetting);
		builder.append(this.sessionSetting);
		builder.append(this.rules);
		builder.append(this.tokens);
		return builder.toHashCode();
	}

	@Override
	public String toString() {
		// Reflection lists every field, in the form SecuritySetting[name=value,...].
		return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
	}
}
