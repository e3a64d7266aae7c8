/*
 * Carries monitoring records for a time window given by start and end timestamps, plus a nested
 * enum of coarse range units. Equality and hashing use the start, the end and the records list.
 * Two results match only when their lists hold equal elements in the same order.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.commontypes.MonitorRecord;

import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 监控记录数据
 */
public class MonitorRecordsContent {
    public enum MRTimeRange {
        HOUR, DAY, WEEK, MONTH, YEAR
    }
    /**
     * 服务资源监控信息的起始时间
     */
    public long startTime;

    /**
     * 服务资源监控信息的终止时间
     */
    public long endTime;

    /**
     * 监控记录信息集合
     */
    public List<MonitorRecord> records;
    @Override
    public int hashCode() {
        HashCodeBuilder hcb = new HashCodeBuilder();
        return hcb.append(startTime).append(endTime).append(records).toHashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class check, so subclass instances never compare equal.
        if (getClass() != obj.getClass()) {
            return false;
        }
        MonitorRecordsContent other = (MonitorRecordsContent) obj;
        EqualsBuilder eb = new EqualsBuilder();
        return eb.append(startTime, other.startTime).append(endTime, other.endTime).
                append(records, other.records).isEquals();
    }
}
