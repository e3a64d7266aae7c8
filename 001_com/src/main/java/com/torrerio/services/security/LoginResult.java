package com.torrerio.services.security;

/**
 * 登录结果对象。用于获取登录请求的返回值。
 */
public class LoginResult {
    /**
     * 构造函数。
     */
    public LoginResult() {
    }

    /**
     * 判断是否登陆成功。
     */
    public boolean succeed;
    /**
     * 来源地址。
     */
    public String referer;
    /**
     * 失败原因。
     */
    public String reason;
    /**
     * 是否其他地方已登录。
     */
    public boolean anotherPlaceLogin;

}
