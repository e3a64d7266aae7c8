package com.torrerio.server.config;

/**
 * 安全信息（用户、角色、权限）存储的类型。
 */
public enum SecurityInfoStorageType {
    /**
     * The three SQL databases share SQLSecurityInfoStorageSetting.
     */
    SQLITE, MYSQL, ORACLE, POSTGRESQL, CUSTOM
}
