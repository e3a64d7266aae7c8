package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 安全信息存储的配置，type 决定 StorageFactory 创建哪一种存储。
 */
public class SecurityInfoStorageSetting {

    public SecurityInfoStorageType type;

    public SecurityInfoStorageSetting() {
    }

    public SecurityInfoStorageSetting(SecurityInfoStorageType type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // getClass, not instanceof, so settings of different subclasses never equal each other.
        // The subclasses' casts depend on this.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        return new EqualsBuilder().append(this.type, ((SecurityInfoStorageSetting) obj).type).isEquals();
    }

    @Override
    public int hashCode() {
        // Subclasses append this through appendSuper.
        return new HashCodeBuilder(1705, 1707).append(this.type).toHashCode();
    }
}
