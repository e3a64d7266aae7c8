package com.torrerio.services.security;

/**
 * 判定用户的用户名和密码是否匹配
 * 
 */
public interface UsernamePasswordCredentialMatcher {

    /**
     * 匹配用户名和密码
     * 
     * @param username 用户名
     * @param password 用户密码
     * @return 匹配结果,true只代表密码输入正确，false代表密码错误
     */
    boolean match(String username, String password);

}
