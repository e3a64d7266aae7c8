package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataProviderSetting;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * PostGIS 数据服务提供者的配置：数据库连接信息，以及按数据源过滤发布的数据集。
 */
public class PostgisDataProviderSetting extends DataProviderSetting {
    private static final long serialVersionUID = 1L;

    // 数据库类型，GeoTools 据此选择数据存储
    private String dbType = "postgis";
    private String host;
    /**
     * Defaults to 5432, the standard PostgreSQL port, when setPort is never called.
     */
    private int port = 5432;
    private String database;
    private String user;
    private String passwd;
    /**
     * The filter list takes part in equals and hashCode, so two settings with the same connection
     * but different dataset filters are not equal.
     */
    private List<FilteredDatasourceInfo> datasourceInfos;

    /**
     * There is no setter, so within this class dbType stays "postgis". It is still compared in
     * equals.
     */
    public String getDbType() {
        return dbType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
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

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public List<FilteredDatasourceInfo> getDatasourceInfos() {
        return datasourceInfos;
    }

    public void setDatasourceInfos(List<FilteredDatasourceInfo> datasourceInfos) {
        this.datasourceInfos = datasourceInfos;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PostgisDataProviderSetting)) {
            return false;
        }
        PostgisDataProviderSetting target = (PostgisDataProviderSetting) obj;
        // super.equals is folded in first, so the DataProviderSetting fields must match as well.
        return new EqualsBuilder().appendSuper(super.equals(target)).append(dbType, target.dbType).append(host, target.host)
                .append(port, target.port).append(database, target.database).append(user, target.user)
                .append(passwd, target.passwd).append(datasourceInfos, target.datasourceInfos).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder requires both seeds to be odd. The same fields as in equals are appended
        // so that equal settings hash alike.
        return new HashCodeBuilder(1311, 1313).appendSuper(super.hashCode()).append(dbType).append(host).append(port)
                .append(database).append(user).append(passwd).append(datasourceInfos).toHashCode();
    }
}
