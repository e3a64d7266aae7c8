/*
 * Holds the timing of one proxied method call and compares by value over all four fields.
 */
package com.torrerio.server.impl;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 调用信息
 */
public class InvocationInfo {
    /**
     * 调用耗时
     */
    public long cost;
    /**
     * 方法描述
     */
    public String methodDescription;
    /**
     * 是否发生了异常
     */
    public boolean error;

    /**
     * 调用记录的索引
     */
    public int index;

    @Override
    public boolean equals(Object obj) {
        // Also covers null, since instanceof is false for null; the identity check only short-cuts
        // the field comparison.
        if (!(obj instanceof InvocationInfo)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        InvocationInfo rhs = (InvocationInfo) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(cost, rhs.cost);
        eb.append(methodDescription, rhs.methodDescription);
        eb.append(error, rhs.error);
        eb.append(index, rhs.index);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal infos give equal hash codes.
        HashCodeBuilder hcb = new HashCodeBuilder(1408071613, 1408071615);
        hcb.append(cost);
        hcb.append(methodDescription);
        hcb.append(error);
        hcb.append(index);
        return hcb.toHashCode();
    }
}
