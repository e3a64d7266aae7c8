/*
 * Groups connection pool limits as strings: at most 50 and at least 10 connections, 10 created at
 * start, and 3000 for idle time and wait.
 */
package com.torrerio.services.rest.repository;

public class PoolInfo {

    /**
     * 连接池中可以容纳的最大连接数
     */
    public String maxPoolSize = "50";
    /**
     * 连接池中可以容纳的最小连接数
     */
    public String minPoolSize = "10";
    /**
     * 连接池的初始化连接数
     */
    public String initialPoolSize = "10";
    /**
     * 连接的最大空闲时间,如果超过这个时间,某个数据库连接还没有被使用,则会被丢弃。
     */
    public String maxIdleTime = "3000";
    /**
     * 连接池的超时时间。
     */
    public String maxWait = "3000";
}
