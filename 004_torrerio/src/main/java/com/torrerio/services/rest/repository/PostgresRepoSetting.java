/*
 * Describes a PostgreSQL-backed repository: JDBC URL, credentials, a cache size, expiry and
 * delete-check intervals, an auto-create-table flag and connection pool limits kept as strings.
 * Both constructors set the inherited type, and toString prints every field by reflection except
 * the password.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class PostgresRepoSetting extends RepositorySetting {

    private static final long serialVersionUID = 1L;
    /**
     * 连接数据库的用户名.
     */
    public String username;

    /**
     * 连接数据库的密码.
     */
    public String password;

    /**
     * 缓存大小
     */
    public int cacheSize = 100;

    /**
     * 默认不设置过期时间
     */
    public int expireTime = 0;

    /**
     * 删除检查的时间间隔
     */
    public int deleteTimeSpan = 60;

    /**
     * JDBC连接，包含IP，端口和数据库名称，注意请带上初始的jdbc:postgresql://
     */
    public String jdbcUrl;

    /**
     * 是否自动创建表，启动时，如果没有设置数据库中的表，是否主动创建表
     */
    public boolean autoCreateTable;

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


    /**
     * 返回 true 表示该存储可在多个节点间共享
     */
    @Override
    public boolean shareable() {
        return true;
    }

    public PostgresRepoSetting() {
        this.type = RepositoryType.Postgres;
    }

    /**
     * Unlike the no-argument constructor, this one takes the type from the caller, so an instance
     * may carry a type other than Postgres; the fields not passed keep their initial values, such
     * as expireTime 0 and deleteTimeSpan 60, and autoCreateTable stays false.
     */
    public PostgresRepoSetting(String jdbcUrl, String username, String password, int cacheSize, RepositoryType repositoryType) {
        this.jdbcUrl = jdbcUrl;
        this.username = username;
        this.password = password;
        this.cacheSize = cacheSize;
        this.type = repositoryType;
    }

    @Override
    public String toString() {
        return new ReflectionToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).setExcludeFieldNames("password").toString();
    }
}
