package com.torrerio.services.security;

/**
 * Holds the outcome of a username/password check and any extra data a follow-up check needs.
 */
public class AuthenticateUsernamePasswordResult {
    /**
     * 认证结果<br/>
     * VALIED 认证通过；INVALID 密码无效；DOEST_NOT_EXIST 用户不存在；<br/>
     * EXPIRED 用户账号已过期；LOCKED 用户账号已锁定；EXTENDED 认证通过，需要继续校验
     */
    public AuthenticateUsernamePasswordResultType type;

    /**
     * 继续认证所需要的扩展信息
     */
    public String extendedStorage;
}
