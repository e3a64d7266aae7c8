/*
 * Holds host, port and credentials for a Redis repository, set through fluent setters that return
 * the same instance. The constructor fixes the type to Redis, toString leaves out the password,
 * and shareable reports true.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RedisRepoSetting extends RepositorySetting {

    public String host;

    public int port;

    public String username;

    public String password;

    public RedisRepoSetting() {
        this.type = RepositoryType.Redis;
    }

    /**
     * Setters assign without any check and return this, so new RedisRepoSetting().host(h).port(p)
     * yields one object with both fields set.
     */
    public RedisRepoSetting host(String host) {
        this.host = host;
        return this;
    }

    public RedisRepoSetting port(int port) {
        this.port = port;
        return this;
    }

    public RedisRepoSetting username(String username) {
        this.username = username;
        return this;
    }

    public RedisRepoSetting password(String password) {
        this.password = password;
        return this;
    }


    @Override
    public String toString() {
        // The reflection-based output leaves out the password field.
        return new ReflectionToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
                .setExcludeFieldNames("password").toString();
    }

    /**
     * 返回 true 表示该存储可在多个节点间共享
     */
    @Override
    public boolean shareable() {
        return true;
    }
}
