/*
 * Carries a user name, password and remember-me choice for a login request.
 */
package com.torrerio.services.rest.management.security;

/**
 * 登录信息
 * 
 */
public class LoginInfo {
    public String userName;
    public String password;
    /** 标识请求信息中是否包含“记住我”选项 */
    public boolean remember;
}
