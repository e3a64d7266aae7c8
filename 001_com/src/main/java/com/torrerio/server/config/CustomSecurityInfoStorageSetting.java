package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 自定义安全信息存储的配置：impl 为实现 Storage 的类名。
 */
public class CustomSecurityInfoStorageSetting extends SecurityInfoStorageSetting {

    public String impl;

    public CustomSecurityInfoStorageSetting() {
        super(SecurityInfoStorageType.CUSTOM);
    }

    @Override
    public boolean equals(Object obj) {
        if (!super.equals(obj)) {
            return false;
        }
        // The cast is sound because super.equals already requires the same runtime class.
        return new EqualsBuilder().append(this.impl, ((CustomSecurityInfoStorageSetting) obj).impl).isEquals();
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs an odd, non-zero pair of seeds.
        return new HashCodeBuilder(1717, 1719).appendSuper(super.hashCode()).append(this.impl).toHashCode();
    }
}
