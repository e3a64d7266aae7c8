/*
 * Serializable holder of one string setting for 3D cache reuse, whose getter carries a Property
 * annotation naming it realspaceCacheCanReuse. Equality and hash code are both computed from that
 * single field, so two configs with the same string, including both null, are equal.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.spi.Property;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 三维服务参数信息类。
 */
public class RealspaceConfig implements Serializable {
    /**
     * 三维缓存是否可重用的设置
     */
    private String cacheCanReuse;

    private static final long serialVersionUID = 1L;

    /**
     * 获取三维缓存是否可重用的设置。
     * 
     * @return 返回三维缓存是否可重用的设置。
     */
    @Property
    (
            propertyName = "realspaceCacheCanReuse"
    )
    public String getCacheCanReuse() {
        return cacheCanReuse;
    }

    public void setCacheCanReuse(String cacheCanReuse) {
        this.cacheCanReuse = cacheCanReuse;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // instanceof admits subclasses, which then compare by the same field.
        if (!(obj instanceof RealspaceConfig)) {
            return false;
        }
        RealspaceConfig cmp = (RealspaceConfig) obj;

        return new EqualsBuilder().append(this.cacheCanReuse, cmp.cacheCanReuse).isEquals();
    }

    @Override
    public final int hashCode() {
        // HashCodeBuilder throws IllegalArgumentException on a zero or even seed, so both
        // constants must stay odd and non-zero.
        int initialNonZeroOddNumber = 101;
        int multiplierNonZeroOddNumber = 103;
        return new HashCodeBuilder(initialNonZeroOddNumber, multiplierNonZeroOddNumber).append(
                this.cacheCanReuse).toHashCode();
    }

}
