package com.torrerio.services.security;

import java.io.Serializable;

/**
 * 扩展的OAuth登录配置
 * */
public class ExtendedOAuthSetting implements Serializable {

	/**
	 * 序列化UID
	 */
	private static final long serialVersionUID = -3652458293499202678L;

	/**
	 * 类型
	 */
	public String loginType;

	/**
	 * OAuth2Client的实现类名
	 */
	public String oAuth2ClientClass;

}
