package com.torrerio.server.config;

import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * MySQL、Oracle、PostgreSQL 安全信息存储的配置：数据库连接池信息。
 */
public class SQLSecurityInfoStorageSetting extends SecurityInfoStorageSetting {

    public DataSourceConnectionPoolInfo connInfo;

    /**
     * Leaves type unset; callers assign it to MYSQL, ORACLE or POSTGRESQL.
     */
    public SQLSecurityInfoStorageSetting() {
    }

    public DataSourceConnectionPoolInfo getConnInfo() {
        return connInfo;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast is sound because super.equals already requires the same runtime class. connInfo
        // is compared with its own equals.
        return new EqualsBuilder().append(this.connInfo, ((SQLSecurityInfoStorageSetting) obj).connInfo).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs an odd, non-zero pair of seeds, different per class here.
        return new HashCodeBuilder(1713, 1715).appendSuper(super.hashCode()).append(this.connInfo).toHashCode();
    }
}
