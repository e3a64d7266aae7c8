package com.torrerio.services.wps;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * WPS服务接口的配置：服务的版本号（发布工作空间时按它区分已有的 WPS 接口）。
 */
public class WPSConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    /* WPS服务的版本号。 */
    public String version;

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof WPSConfig)) {
            return false;
        }
        return new EqualsBuilder().append(this.version, ((WPSConfig) obj).version).isEquals();
    }

    @Override
    public final int hashCode() {
        // Built from version alone, matching equals; HashCodeBuilder needs odd numbers.
        return new HashCodeBuilder(101, 103).append(version).toHashCode();
    }
}
