/*
 * Holds one instance's name, a series of historical access counts and the interval between them.
 * It has a copy constructor and value-based equals, hashCode and toString. The copy constructor
 * allocates its own array, so changing the copy's counts leaves the original untouched. equals and
 * hashCode both use all three fields and treat the array element by element rather than by
 * reference, so two objects with equal counts in separate arrays are equal and hash alike.
 */
package com.torrerio.server.impl.monitor;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class InstanceAccessCountInfo implements Serializable {

    private static final long serialVersionUID = -8505059200975848004L;

    public InstanceAccessCountInfo() {
    }

    public InstanceAccessCountInfo(InstanceAccessCountInfo original) {
        // A null source is rejected with IllegalArgumentException instead of yielding an empty
        // object.
        if (original == null) {
            throw new IllegalArgumentException();
        }
        this.instanceName = original.instanceName;
        // A null array stays null in the copy, and a length-0 array becomes a new length-0 array;
        // for example, counts {3,5,8} give a new int[3] holding 3, 5 and 8.
        if (null != original.historicalAccessCounts) {
            this.historicalAccessCounts = new int[original.historicalAccessCounts.length];
            System.arraycopy(original.historicalAccessCounts, 0,
                    this.historicalAccessCounts, 0, this.historicalAccessCounts.length);
        }
        this.interval = original.interval;
    }

    @Override
    public boolean equals(Object o) {
        return (o == this) || (preEqual(o) && equalTo(o));
    }

    private boolean preEqual(Object o) {
        // The superclass is Object, so this is always true and super.equals is never reached.
        return InstanceAccessCountInfo.class.getSuperclass().equals(Object.class) || super.equals(o);
    }

    private boolean equalTo(Object o) {
        InstanceAccessCountInfo other = null;
        if (o instanceof InstanceAccessCountInfo) {
            other = (InstanceAccessCountInfo) o;
        } else {
            return false;
        }

        EqualsBuilder builder = new EqualsBuilder();
        builder.append(this.instanceName, other.instanceName);
        // EqualsBuilder compares int arrays element by element, so {1,2} equals a separate {1,2},
        // while {1,2} and {1,2,3} differ.
        builder.append(this.historicalAccessCounts, other.historicalAccessCounts);
        builder.append(this.interval, other.interval);

        return builder.isEquals();
    }

    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(1304091431, 1304091433);
        builder.append(this.instanceName);
        // Hashes the array contents rather than its identity, matching the element-wise test in
        // equalTo.
        builder.append(this.historicalAccessCounts);
        builder.append(this.interval);

        return builder.toHashCode();
    }

    @Override
    public String toString() {
        return ToStringBuilder.reflectionToString(this, ToStringStyle.SHORT_PREFIX_STYLE);
    }

    /**
     * 实例名
     */
    public String instanceName;

    /**
     * 历史访问计数
     */
    public int[] historicalAccessCounts;

    /**
     * 时间间隔
     */
    public long interval;
}
