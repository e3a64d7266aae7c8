package com.torrerio.services.security;

import java.util.Set;

/**
 * 鉴权DAO，提供了获取用户的组、角色以及校验用户名密码的能力。<br>
 * 实现类与 {@link PermissionDAO} 不同，前者主要服务于用户认证，而后者依赖用户认证结果，并提供授权。
 *
 */
public interface UsernamePasswordAuthorizingDAO {
	/**
	 * 获取某一用户的组
	 * 
	 * @param username
	 *            用户名
	 * @return 用户所属的组
	 */
	Set<String> getGroups(String username);

	/**
	 * 获取某一用户所拥有的角色
	 * 
	 * @param username
	 *            用户名
	 * @param groups
	 *            由用户所属的组而带来的角色
	 * @return 用户的角色
	 */
	Set<String> getRoles(String username, Set<String> groups);

	/**
	 * 对用户中心中用户的密码进行校验
	 * 
	 * @param userName
	 *            username
	 * @param passWord
	 *            password
	 * @return 校验结果，状态包括 VALIED、INVALID、LOCKED、EXPIRED、DOEST_NOT_EXIST、EXTENDED
	 */
	AuthenticateUsernamePasswordResult authenticate(String username, char[] password);
}
