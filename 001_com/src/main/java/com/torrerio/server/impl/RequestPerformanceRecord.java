/*
 * Collects, for one request, its URI with query and the InvocationInfo of each timed call made
 * while handling it, and compares by value over all four fields. infoCount counts the indices
 * handed out as timed calls start, while infos grows as they end, so the two can differ
 * mid-request.
 */
package com.torrerio.server.impl;

import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * 请求性能记录
 */
public class RequestPerformanceRecord {
    /**
     * 请求
     */
    public String request;

    /**
     * 已索引编号
     */
    public int infoCount = 0;

    /**
     * 创建时间
     */
    public long createTime;

    /**
     * 调用信息
     */
    public final List<InvocationInfo> infos = new LinkedList<InvocationInfo>();

    @Override
    public boolean equals(Object obj) {
        // Also covers null, since instanceof is false for null.
        if (!(obj instanceof RequestPerformanceRecord)) {
            return false;
        }

        if (obj == this) {
            return true;
        }

        RequestPerformanceRecord rhs = (RequestPerformanceRecord) obj;
        EqualsBuilder eb = new EqualsBuilder();
        eb.append(request, rhs.request);
        // infos is compared element by element through InvocationInfo.equals.
        eb.append(infos, rhs.infos);
        eb.append(infoCount, rhs.infoCount);
        eb.append(createTime, rhs.createTime);
        return eb.isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal records give equal hash codes.
        HashCodeBuilder hcb = new HashCodeBuilder(1408071611, 1408071613);
        hcb.append(request);
        hcb.append(infos);
        hcb.append(infoCount);
        hcb.append(createTime);
        return hcb.toHashCode();
    }
    
}
