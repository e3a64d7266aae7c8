package com.torrerio.services.security;

/**
 * 登录用户验证信息存储
 * 
 * */
public interface ExtendedUserStorage {
	
    /**
     * 
     * <li>判断该用户是否是一个合法的用户
     * */
	boolean isValid(String username, String password);
    
    /**
     * 根据用户名获取用户信息
     * 如果该用户存在则返回用户信息，否则应该返回null
     * */
    ExtendedUserInfo getUser(String username);
}
