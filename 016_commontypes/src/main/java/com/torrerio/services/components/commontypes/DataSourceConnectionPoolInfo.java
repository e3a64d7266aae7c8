/*
 * Serializable settings for a database connection pool: database type, driver class, JDBC URL,
 * credentials, and pool sizes and timeouts held as strings. The copy constructor, equals and
 * hashCode all cover the same ten fields. toString prints every field except the credentials,
 * which it masks.
 */
package com.torrerio.services.components.commontypes;

import com.torrerio.services.util.ResourceManager;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 数据源连接池信息
 *
 */
public class DataSourceConnectionPoolInfo implements Serializable {
    private static final long serialVersionUID = -796233665674163186L;

    /**
     * Supplies the localized text for the null-argument error in the copy constructor.
     */
    private static final ResourceManager RESOURCE = ResourceManager.getCommontypesResource();

    /**
     * 构造函数。
     */
    public DataSourceConnectionPoolInfo() {
    }

    /**
     * 通过指定的 DataSourceConnectionPoolInfo 对象,构造一个新的 DataSourceConnectionPoolInfo 对象。
     *
     * @param info DataSourceConnectionPoolInfo对象。
     */
    public DataSourceConnectionPoolInfo(DataSourceConnectionPoolInfo info){
        // A null source throws IllegalArgumentException with a localized message that names this
        // class.
        if(info == null){
            throw new IllegalArgumentException(RESOURCE.getMessage("constructor.argument.null",
                    DataSourceConnectionPoolInfo.class.getName()));
        }
        this.dbType = info.dbType;
        this.driverClass = info.driverClass;

        // Pool sizes and timeouts are strings copied as they are, with no parsing or range check
        // here, so non-numeric text passes through unchanged.
        this.maxPoolSize = info.maxPoolSize;
        this.maxIdleTime = info.maxIdleTime;
        this.initialPoolSize = info.initialPoolSize;
        this.maxWait = info.maxWait;
        this.minPoolSize = info.minPoolSize;

        // The credentials are copied in plain form; only toString masks them.
        this.password = info.password;
        this.jdbcUrl = info.jdbcUrl;
        this.username = info.username;
    }
    /**
     * 数据库用户名
     */
    public String username;
    /**
     * 密码
     */
    public String password;
    /**
     * 数据库类型
     */
    public DataBaseType dbType;
    /**
     * driver类名
     */
    public String driverClass;
    /**
     * JDBC连接信息
     */
    public String jdbcUrl;
    /**
     * 最大连接数
     */
    public String maxPoolSize;
    /**
     * 初始连接数
     */
    public String initialPoolSize;
    /**
     * 最小连接数
     */
    public String minPoolSize;
    /**
     * 最大空闲时间
     */
    public String maxIdleTime;
    /**
     * 最大等待时间
     */
    public String maxWait;

    /**
     * 数据库类型枚举
     *
     */
    public enum DataBaseType {
        /**
         * SQLite 数据库
         */
        SQLITE,
        // MYSQL 数据库
        MYSQL ,
        //Oracle 数据库
        ORACLE ,
        // SQLServer 数据库
        SQLSERVER,
        // db2 数据库
        DB2 ,
        // PostgreSQL 数据库
        POSTGRESQL

    }

    /**
     * There is no identity shortcut: null and objects of other types are rejected first, and
     * subclasses pass the instanceof test.
     */
    @Override
    public boolean equals(Object obj){
        if(obj == null)
            return false;
        if(!(obj instanceof DataSourceConnectionPoolInfo))
            return false;
        DataSourceConnectionPoolInfo info = (DataSourceConnectionPoolInfo)obj;
        EqualsBuilder builder = new EqualsBuilder();
        // All ten fields must match, credentials included, so two pools that differ only in
        // password are unequal.
        builder.append(this.dbType, info.dbType)
                .append(this.driverClass, info.driverClass)
                .append(this.jdbcUrl, info.jdbcUrl)
                .append(this.maxPoolSize, info.maxPoolSize)
                .append(this.initialPoolSize, info.initialPoolSize)
                .append(this.minPoolSize, info.minPoolSize)
                .append(this.maxIdleTime, info.maxIdleTime)
                .append(this.maxWait, info.maxWait)
                .append(this.username, info.username)
                .append(this.password, info.password);
        return builder.isEquals();


    }

    @Override
    public int hashCode() {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        HashCodeBuilder builder = new HashCodeBuilder(1400000003, 1400000005);
        // Appends the same ten fields that equals compares, so equal objects get equal hashes.
        builder.append(this.dbType).append(this.driverClass).append(this.jdbcUrl)
                .append(this.maxPoolSize).append(this.initialPoolSize).append(this.minPoolSize)
                .append(this.maxIdleTime).append(this.maxWait).append(this.username)
                .append(this.password);
        return builder.toHashCode();
    }
    /**
     * 用户名和密码以掩码输出，避免泄露连接池账号。
     */
    @Override
    public String toString() {
        // Username and password always print as fixed asterisks, whatever their value, including
        // null. The other fields are concatenated, so a null one prints as null.
        return "DataSourceConnectionPoolInfo [username=******"
                + ", password=******, dbType=" + this.dbType + ", driverClass="
                + this.driverClass + ", jdbcUrl=" + this.jdbcUrl + ", maxPoolSize="
                + this.maxPoolSize + ", initialPoolSize=" + this.initialPoolSize
                + ", minPoolSize=" + this.minPoolSize + ", maxIdleTime=" + this.maxIdleTime
                + ", maxWait=" + this.maxWait + "]";
    }
}
