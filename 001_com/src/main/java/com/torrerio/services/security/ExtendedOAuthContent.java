package com.torrerio.services.security;

/**
 * 扩展的OAuth登录信息类型
 * */
public class ExtendedOAuthContent {

	/** 登录类型 */
	public String loginType;

	/** OAuth2Client对象 */
	public OAuth2Client oAuth2Client;

}
