/*
 * Declares read access to the OAuth provider configurations, OAuth metadata in String and List
 * forms, and the SecuritySetting, plus the constant file name shiro.ini.
 */
package com.torrerio.server.config;

import java.util.List;

/**
 * 访问安全管理子模块接口。
 */
public interface SecurityConfig {

	public static final String SHIRO_FILE_NAME = "shiro.ini";

	/**
	 * 获取所有支持的OAuth服务提供商配置集合。
	 * @return List 返回对象列表。
	 */
	List<OAuthConfig> getOAuthConfigs();

	/**
	 * 获取安全配置对象。
	 */
	SecuritySetting getSecuritySetting();
	
	String getOAuthMetas();
	
	List<OAuthMeta> listOAuthMetas();
}
