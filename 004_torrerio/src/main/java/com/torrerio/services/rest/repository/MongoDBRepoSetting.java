/*
 * Holds the connection details for a MongoDB repository (host, port, credentials and database
 * name) plus an expiry period in hours. Fluent setters return the same instance for chaining,
 * toString omits the password, and shareable reports true.
 */
package com.torrerio.services.rest.repository;

import com.torrerio.services.repository.RepositorySetting;
import com.torrerio.services.repository.RepositoryType;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class MongoDBRepoSetting extends RepositorySetting {

    private static final long serialVersionUID = -7923231114326709304L;

    public String host;
    public int port;
    public String username;
    public String password;
    public String dbName;
    public int hoursOfExpireAfter;


    public MongoDBRepoSetting() {
        // Sets the inherited type; port and hoursOfExpireAfter start at 0 and the strings at null
        // until a setter assigns them.
        this.type = RepositoryType.MongoDB;
    }

    /**
     * Like the other setters, assigns without any check and returns this, so a null host or a
     * negative port passes through unchanged.
     */
    public MongoDBRepoSetting host(String host) {
        this.host = host;
        return this;
    }

    public MongoDBRepoSetting port(int port) {
        this.port = port;
        return this;
    }

    public MongoDBRepoSetting username(String username) {
        this.username = username;
        return this;
    }

    public MongoDBRepoSetting password(String password) {
        this.password = password;
        return this;
    }

    public MongoDBRepoSetting dbName(String dbName) {
        this.dbName = dbName;
        return this;
    }

    public MongoDBRepoSetting hoursOfExpireAfter(int hours) {
        this.hoursOfExpireAfter = hours;
        return this;
    }


    @Override
    public String toString() {
        // The reflection-based output leaves out the password field.
        return new ReflectionToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).setExcludeFieldNames("password").toString();
    }

    @Override
    public boolean shareable() {
        return true;
    }
}
