package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * SQLite 安全信息存储的配置：用户信息库和服务权限库的 JDBC 地址，为空时存储使用默认文件。
 */
public class SQLiteSecurityInfoStorageSetting extends SecurityInfoStorageSetting {

    /**
     * Null is allowed and takes the default file. Two null URIs count as equal.
     */
    public String securityFileURI;

    public String permissionFileURI;

    public SQLiteSecurityInfoStorageSetting() {
        super(SecurityInfoStorageType.SQLITE);
    }

    public String getSecurityFileURI() {
        return securityFileURI;
    }

    public String getPermissionFileURI() {
        return permissionFileURI;
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast is sound because super.equals already requires the same runtime class.
        SQLiteSecurityInfoStorageSetting that = (SQLiteSecurityInfoStorageSetting) obj;
        return new EqualsBuilder().append(this.securityFileURI, that.securityFileURI)
                .append(this.permissionFileURI, that.permissionFileURI).isEquals();
    }

    @Override
    public int hashCode() {
        // The same two fields as equals, so equal settings hash alike. The seeds must be odd and
        // non-zero.
        return new HashCodeBuilder(1709, 1711).appendSuper(super.hashCode()).append(this.securityFileURI)
                .append(this.permissionFileURI).toHashCode();
    }
}
