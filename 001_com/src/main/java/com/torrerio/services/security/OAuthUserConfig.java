/*
 * Public-field holder for one OAuth login: openId, login type, client type, referer and the
 * fetched user info.
 */
package com.torrerio.services.security;

public class OAuthUserConfig {
	public String guid;
	/**
	 * 授权获取到的openId
	 */
	public String openId;
	/**
	 * 登陆方式
	 */
	public String loginType;
	/**
	 * 客户端类型
	 */
	public String productType;
	/**
	 * http referer（跳转回前的授权页面地址）
	 */
	public String referer;

	public OAuthUserInfo userInfo;

	// 华为授权
	public String huaweiIAM;

}
