package com.torrerio.services.security;

/**
 * 登录时 HTTP POST 请求参数。
 */
public class LoginPostParameter {
    /**
     * 构造函数。
     */
    public LoginPostParameter() {
    }

    /**
     * 用户名。
     */
    public String username;
    /**
     * 密码。
     */
    public String password;
    /**
     * 是否需要记住我。
     */
    public boolean rememberme;
}
