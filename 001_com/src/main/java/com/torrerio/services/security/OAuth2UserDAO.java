package com.torrerio.services.security;

public interface OAuth2UserDAO {
	/**
	 * 保存帐号绑定
	 * 
	 * @param loginType
	 * @param openId
	 * @param userId
	 */
	public void bind(String loginType, String openId, String userId);

	/**
	 * Overload that binds using a User object instead of a user id.
	 */
	public void bind(String loginType, String openId, User user);

	/**
	 * 获取第三方帐号绑定的内部帐号ID
	 * 
	 * @param loginType
	 * @param openId
	 * @return
	 * @throws OAuth2IdDoesNotBindException
	 *             OAuth2帐号没有绑定到内部的帐号异常
	 */
	public String getInnerUserId(String loginType, String openId) throws OAuth2IdDoesNotBindException;
}
