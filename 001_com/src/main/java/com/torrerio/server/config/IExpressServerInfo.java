/*
 * Identifies an iExpress server solely by its address string; equality and hashing both use only
 * that field.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 表示一个iExpress的信息
 */
public class IExpressServerInfo {

    /**
     * iExpress的访问地址
     */
    public String address;

    @Override
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof IExpressServerInfo)) {
            return false;
        }
        IExpressServerInfo temp = (IExpressServerInfo) object;
        return new EqualsBuilder().append(this.address, temp.address).isEquals();
    }

    /**
     * Final, so a subclass cannot override it and drift from equals; a null address hashes to 101
     * * 103 = 10403.
     */
    @Override
    public final int hashCode() {
        return new HashCodeBuilder(101, 103).append(this.address).toHashCode();
    }
}
