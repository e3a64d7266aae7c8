package com.torrerio.services.security;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 异地登录检测接口
 * <p>
 * 
 */
public interface AnotherPlaceLoginChecker {

    /**
     * <p>
     * 记录登录信息，包括用户名（或其他一些用户唯一标识）和登陆时分配的 sessionId
     * </p>
     * 
     * @param uniqueUserId
     *            用于确保是同一用户，可以是用户名或其他，不可为 null
     */
    public void addLoginInfo(String uniqueUserId, HttpServletRequest request, HttpServletResponse response);

    /**
     * <p>
     * 删除登录信息
     * </p>
     * 
     * @param uniqueUserId
     *            用于确保是同一用户，可以是用户名或其他，不可为 null
     */
    public void removeLoginInfo(String uniqueUserId);

    /**
     * <p>
     * 检测是否存在异地登录
     * </p>
     * 
     * @param uniqueUserId
     *            用于确保是同一用户，可以是用户名或其他，不可为 null
     * @param sessionId
     *            用户当前正在使用的 sessionId
     * @return true 存在异地登录， false 不存在异地登录
     */
    public boolean anotherPlaceLogin(String uniqueUserId, String sessionId);

    /**
     * <p>
     * 常用于添加登录记录时检测到异地登录，用于上一个用户强制登出时的清理工作，如定义 session 过期时间，销毁 session，移除
     * sessionId 信息登
     * </p>
     * 
     * @param uniqueUserId
     *            用于确保是同一用户，可以是用户名或其他，不可为 null
     * @param sessionId
     *            上一个用户正在使用的 sessionId
     */
    public void logoutAnotherPlaceLogin(String uniqueUserId, String sessionId);

}
