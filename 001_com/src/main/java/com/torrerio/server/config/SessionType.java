package com.torrerio.server.config;

/**
 * 会话的存储方式：Servlet 容器或 shiro 自带的会话（BuildIn），或 Redis。
 */
public enum SessionType {
    /**
     * Redis uses RedisSessionSetting; BuildIn uses BuildInSessionSetting.
     */
    BuildIn, Redis
}
