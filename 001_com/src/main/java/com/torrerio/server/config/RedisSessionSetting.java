package com.torrerio.server.config;

/**
 * 会话存放在 Redis 中的会话设置：Redis 的地址、端口，以及连接池的最大连接数、最大空闲连接数、
 * 取连接的最长等待（毫秒，-1 为一直等待）和取连接时是否检查连接。超时（getTimeout）同时是连接 Redis 的超时。
 * 未给出的值取本机 Redis 的默认端口和连接池的默认值。
 */
public class RedisSessionSetting extends SessionSetting {

    public String host = "127.0.0.1";

    public int port = 6379;

    public int maxActive = 8;

    public int maxIdle = 8;

    /**
     * -1 waits without limit for a pooled connection.
     */
    public long maxWait = -1;

    public boolean testOnBorrow;

    public RedisSessionSetting() {
        super(SessionType.Redis);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getMaxActive() {
        return maxActive;
    }

    public int getMaxIdle() {
        return maxIdle;
    }

    public long getMaxWait() {
        return maxWait;
    }

    public boolean isTestOnBorrow() {
        return testOnBorrow;
    }

    @Override
    public SessionSetting copy() {
        // copyTo fills in the base fields and the lines below copy the Redis ones. A new field
        // must be added here, or copies lose it.
        RedisSessionSetting copy = new RedisSessionSetting();
        copyTo(copy);
        copy.host = host;
        copy.port = port;
        copy.maxActive = maxActive;
        copy.maxIdle = maxIdle;
        copy.maxWait = maxWait;
        copy.testOnBorrow = testOnBorrow;
        return copy;
    }
}
