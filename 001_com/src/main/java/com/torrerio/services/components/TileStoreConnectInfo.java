package com.torrerio.services.components;

import java.io.Serializable;
import java.util.Objects;

/**
 * 影像服务切片的存储位置：本地原始或紧凑缓存目录，或 MongoDB（server 为 "host:port"）。
 */
public class TileStoreConnectInfo implements Serializable {
    private static final long serialVersionUID = 4211297040283745466L;

    /**
     * 切片存储类型，getName() 为处理模型接收的存储类型名
     */
    public enum CacheType {
        ORIGINAL("Original"),
        COMPACT("Compact"),
        MONGODB("MongoDB");

        /**
         * This is the store type name the processing model receives. It differs in case from the
         * constant's name() (MONGODB versus "MongoDB"), so use getName().
         */
        private final String name;

        CacheType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * May be null: equals compares it with == and Objects.hash accepts null.
     */
    private CacheType cacheType;
    private String server;
    private String database;
    private String user;
    private String password;

    public CacheType getCacheType() {
        return cacheType;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TileStoreConnectInfo that = (TileStoreConnectInfo) o;
        // All five fields count, password included, so two infos that differ only in credentials
        // are unequal and hash apart.
        return cacheType == that.cacheType && Objects.equals(server, that.server)
                && Objects.equals(database, that.database) && Objects.equals(user, that.user)
                && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(cacheType, server, database, user, password);
    }
}
